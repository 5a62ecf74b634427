/*
 * Plays a TV live stream in a BroadcastTvView at the top of the screen and lists that stream's
 * detail content items below. initData reads the TvLiveItem and copies its video URL, name and id;
 * initView wires the player's buttons, starts playback and builds the list; afterViewInit loads
 * the list and starts a two-minute refresh loop. A full wake lock is held only between onResume
 * and onPause, and the player is paused and resumed with the activity. Orientation drives
 * fullscreen: the zoom button, back button and back key request an orientation, and
 * onConfigurationChanged switches the player layout, button visibility and window flag. Every
 * finish posts an EBTvBroadcastUIEntity with false.
 */
package com.drabetro.cloud.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.adapters.ContentItemAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.EBTvBroadcastUIEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.views.BroadcastTvView;
import com.cytero.librarys.utils.ShareSDKUtils;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BroadcastTvDetailLiveActivity extends BaseActivity {
    private RelativeLayout loadMoreLayout;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;
    /**
     * Set in initData to the activity itself; the adapter, toasts and string lookups all use it.
     */
    private Context context;
    private ImageView zoomButton;
    private ImageView failBackButton;
    /**
     * True only between enterFullscreen and exitFullscreen; the zoom button and back key use it to
     * choose the next orientation.
     */
    private boolean isFullscreen;
    private TvLivesEntity.TvLiveItem liveItem;
    private ContentItemAdapter adapter;
    private ImageView shareButton;
    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private List<TvLivesDetailEntity.ContentItem> contentItems;
    private String videoUrl;
    private String title;
    private String type;
    /**
     * Copied from the live item and passed to every requestDetail call.
     */
    private int liveId;
    private PowerManager powerManager = null;
    /**
     * Created in initData, acquired in onResume and released in onPause, so the screen stays on
     * only while the activity is in front.
     */
    private PowerManager.WakeLock wakeLock = null;
    private Handler handler=new Handler();
    private BroadcastTvView tvPlayerView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newslistrela) {
            // The footer can be tapped only while the list is empty, so this shows the spinner and
            // retries.
            showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
            loadData();
        } else if (v.getId() == R.id.iv_fail_videoback) {
            // In portrait both back buttons close the screen; in landscape they only rotate back
            // to portrait, and onConfigurationChanged then leaves fullscreen.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finishActi(this, 1);
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v.getId() == R.id.iv_videoback) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (v.getId() == R.id.viewzoom) {
            // Only requests the orientation; the fullscreen layout change happens when
            // onConfigurationChanged fires.
            if (isFullscreen) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else if(v.getId()==R.id.tv_share){
           share();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broadcast_tvdetail;
    }

    private void share(){
        ShareSDKUtils.showShare(this, true, null, "", liveItem.getShareurl(), liveItem.getThumb(), liveItem.getName());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        liveItem = (TvLivesEntity.TvLiveItem) getIntent().getSerializableExtra("entity");
        if (liveItem == null) {
            finishActi(this, 1);
            // Returns at once so no fields are filled from the missing item.
            return;
        }
        context = this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        videoUrl = liveItem.getVideo();
        title = liveItem.getName();
        liveId = liveItem.getId();
        // The "type" extra is stored but not read anywhere in this activity.
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
        if(tvPlayerView!=null){
            tvPlayerView.resumePlayback(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isHeld check keeps release from being called on a lock that is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if(tvPlayerView!=null){
            tvPlayerView.pausePlayback(true);
        }
    }

    @Override
    protected void initView() {
        tvPlayerView=(BroadcastTvView)findViewById(R.id.tv_exoplayer_view);
        // The zoom, share, back and fail-back buttons belong to the player view's layout, so they
        // are found through it.
        zoomButton = tvPlayerView.findViewById(R.id.viewzoom);
        shareButton=tvPlayerView.findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        refreshListView = findView(R.id.newslistview);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new RefreshListener());
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        backButton = tvPlayerView.findViewById(R.id.iv_videoback);
        backButton.setOnClickListener(this);
        failBackButton = tvPlayerView.findViewById(R.id.iv_fail_videoback);
        failBackButton.setOnClickListener(this);
        // The source must be set before play; the stream starts as soon as the view is built,
        // before the list loads.
        tvPlayerView.setVideo(videoUrl,title);
        tvPlayerView.play();
        if (liveItem.getRate() != null) {
            // AspectRatio is an inner class of BroadcastTvView, so it is created through this
            // instance; the rate's x and y become width and height.
            BroadcastTvView.AspectRatio ratio= tvPlayerView.new AspectRatio();
            ratio.setWidth(liveItem.getRate().getX());
            ratio.setHeight(liveItem.getRate().getY());
            tvPlayerView.applyRatio(ratio);
        }
        // The player view forwards its own clicks to onClick, so the zoom button is handled there
        // without its own listener here.
        tvPlayerView.setClickListener(this);
        adapter = new ContentItemAdapter(context, new ArrayList<TvLivesDetailEntity.ContentItem>());
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        loadMoreLayout = findView(R.id.newslistrela);
        loadMoreLayout.setOnClickListener(this);
        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = findView(R.id.add_load_progress);
        loadText = findView(R.id.add_load_text);
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two-minute refresh loop and releases the player so neither outlives the
        // activity.
        handler.removeCallbacks(refreshTask);
        if(tvPlayerView!=null){
            tvPlayerView.release();
        }
    }

    @Override
    protected void afterViewInit() {
        loadData();
        handler.post(refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadData();
            // Reposts itself every 120000 ms, i.e. 2 minutes, until onDestroy removes it.
            handler.postDelayed(this, 120000L);
        }

    };

    private void finishRefresh(boolean isSetTime) {
        // Both indicators are completed because every load ends here; only a successful load
        // updates the time label.
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            updateRefreshTime();
        }
    }

    private void updateRefreshTime() {
        String refreshTime = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(refreshTime);
    }

    /**
     * The second id is a string resource for the footer text, not an image; the image is always
     * R.drawable.loading_cup.
     */
    private void showError(int error, int defaultImage) {
        ToastUtils.show(context, context.getString(error));
        showLoadState(context.getString(defaultImage), R.drawable.loading_cup);
    }

    /**
     * With items in the adapter the footer is always hidden, so a failed refresh keeps old
     * content. When empty, R.drawable.loading shows the spinner; any other id, e.g.
     * R.drawable.comment_nodata, shows that image.
     */
    private void showLoadState(String reloadText, int reloadImage) {
        if (hasData()) {
            loadMoreLayout.setVisibility(View.GONE);
        } else {
            loadMoreLayout.setVisibility(View.VISIBLE);
            if (reloadImage == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(reloadImage);
            }
            loadText.setText(reloadText);
        }
    }

    private boolean hasData() {
        return adapter != null && adapter.getCount() > 0;
    }


    public void loadData() {
        ConsultRequestManager.getInstance().requestDetail(context, new ConsultApi.BrokeStatListener() {

            @Override
            public void onFailure(String error) {
                finishRefresh(false);
                showError(R.string.dataisfail, R.string.load_fail);
            }

            @Override
            public void onSuccess(TvLivesDetailEntity entity) {
                finishRefresh(true);
                // The footer is hidden first; showLoadState re-shows it only if the adapter is
                // still empty.
                loadMoreLayout.setVisibility(View.GONE);
                if (entity != null) {
                    showDetail(entity);
                } else {
                    showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            }

        }, liveId);
    }

    private void showDetail(TvLivesDetailEntity entity) {
        // A successful load replaces the adapter's list; a null list keeps earlier items and shows
        // the no-data footer only when nothing was loaded before.
        contentItems = entity.getList();
        if (contentItems != null) {
            adapter.setList(contentItems);
        } else {
            showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
        }
    }

    /**
     * 下拉刷新
     */
    private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        }

    }

    private void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources after super has applied the new
        // configuration; any other value changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen();
        }
    }

    private void enterFullscreen() {
        isFullscreen = true;
        tvPlayerView.setLandscapeLayout();
        shareButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.GONE);
        // Hides the status bar and the share and zoom buttons while in landscape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void exitFullscreen() {
        zoomButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        isFullscreen = false;
        tvPlayerView.setPortraitLayout();
        // setFlags changes only the bits in the mask, so this clears FLAG_FULLSCREEN and leaves
        // FLAG_LAYOUT_NO_LIMITS untouched.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In fullscreen, back exits fullscreen directly as well as requesting portrait, so the
            // layout changes even before any configuration callback. Returning true consumes the
            // key in both cases.
            if (isFullscreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                exitFullscreen();
            } else {
                finishActi(this, 1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish on every path that calls finish, carrying the live item and
        // false.
        EventBus.getDefault().post(new EBTvBroadcastUIEntity(100,liveItem,false));
    }

}
