/*
 * Plays an audio live broadcast and lists that broadcast's detail content items below the player.
 * The TvLiveItem comes from the intent and supplies the player header's size, its audio info and
 * the id used for every detail request. Playback is not done here: play and pause commands go out
 * as EventBus events, and player UI updates come back as EBAudioUIEntity events to onUpdateUI. The
 * list reloads on start, on pull-down, on a tap of the empty-state footer, and every five minutes
 * through refreshTask on the main Handler. onDestroy undoes the timer, the connectivity receiver
 * and the EventBus subscription.
 */
package com.drabetro.cloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.adapters.ContentItemAdapter;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.EBTvBroadcastUIEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.views.BroadcastView;
import com.cytero.librarys.utils.ShareSDKUtils;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频直播详情页面
 */
public class BroadcastDetailActivity extends BaseActivity {
    private PullToRefreshListView refreshListView;
    private PowerManager powerManager = null;
    private ListView listView;
    private BroadcastView broadcastView;
/** 控件 */
private RelativeLayout loadMoreLayout;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private TextView loadText;
    /**
     * Starts with an empty list; hasData reads its count to decide whether the load-state footer
     * may show.
     */
    private ContentItemAdapter adapter;
    private List<TvLivesDetailEntity.ContentItem> contentItems;
    /**
     * Required for the whole screen: it supplies the share URL, thumbnail, video, name, rate and
     * the id passed to requestDetail.
     */
    private TvLivesEntity.TvLiveItem liveItem;
    private ImageView shareButton;
    private ImageView backButton;
    /**
     * Created while the activity is constructed on the main thread, so refreshTask and its
     * network-triggering loadData calls run on that thread.
     */
    private Handler handler=new Handler();
    /**
     * Read from the intent; when true, closing the screen also pauses audio and notifies listeners
     * with EBTvBroadcastUIEntity.
     */
    private boolean isFromTvb=false;
    @Override
    public void onClick(View v) {
        // The footer is tappable only while the list is empty, so this shows the spinner state and
        // retries the request.
        if (v.getId() == R.id.newslistrela) {
            showLoadState(getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
            loadData();
        }
        else  if (v.getId() == R.id.iv_videoback) {
            finishActi(this, 1);
        }
        else  if(v.getId() == R.id.brocast_share){
            ShareSDKUtils.showShare(this, true, null, "", liveItem.getShareurl(), liveItem.getThumb(), liveItem.getName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.broadcast_detailive;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing or wrongly typed "entity" extra leaves liveItem null, which the next check
            // handles.
            liveItem = (TvLivesEntity.TvLiveItem) getIntent().getSerializableExtra("entity");
            isFromTvb=getIntent().getBooleanExtra("isFromTvb",false);
        }
        if (liveItem == null) {
            finishActi(this, 1);
        }
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Registered here and unregistered in onDestroy; these two calls must stay paired, or
        // unregisterReceiver throws for an unknown receiver.
        IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver,intentFilter);
    }

    @Override
    protected void initView() {
        refreshListView = findView(R.id.newslistview);
        // Only pull-down refresh is used, which is why RefreshListener's pull-up method is empty.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new RefreshListener());
        // The two true flags pause image loading while the list scrolls and while it flings.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        broadcastView = findView(R.id.rl_audioalbum);
        // SizeInfo is an inner class of BroadcastView, so it must be created through this view
        // instance; the live item's rate x and y are passed as width and height, when it has one.
        if (liveItem.getRate() != null) {
            BroadcastView.SizeInfo sizeInfo = broadcastView.new SizeInfo();
            sizeInfo.setWidth(liveItem.getRate().getX());
            sizeInfo.setHeight(liveItem.getRate().getY());
            broadcastView.applyRatio(sizeInfo);
        }
        // The share and back buttons are part of the BroadcastView layout, so they are found
        // through that view, not the activity.
        shareButton = (ImageView) broadcastView.findViewById(R.id.brocast_share);
        shareButton.setOnClickListener(this);
        backButton = (ImageView) broadcastView.findViewById(R.id.iv_videoback);
        backButton.setOnClickListener(this);
        listView.setSelector(new BitmapDrawable());
        adapter = new ContentItemAdapter(this, new ArrayList<TvLivesDetailEntity.ContentItem>());
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);

        loadMoreLayout = findView(R.id.newslistrela);
        loadMoreLayout.setOnClickListener(this);
        loadMoreLayout.setOnClickListener(this);
        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = findView(R.id.add_load_progress);
        loadText = findView(R.id.add_load_text);
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
    }
    @Override
    protected void afterViewInit() {
        // Subscribes by method name, so renaming onUpdateUI breaks delivery of EBAudioUIEntity
        // without any compile error. onDestroy unregisters it.
        EventBus.getDefault().register(BroadcastDetailActivity.this,"onUpdateUI", EBAudioUIEntity.class);
        // Order matters: the view gets its audio info before playback is requested, then the list
        // loads, then the periodic refresh starts.
        broadcastView.setAudioInfo(liveItem.getThumb(), liveItem.getVideo(), liveItem.getName());
        playAudio();
        loadData();
        // post runs refreshTask on the next loop pass, which loads once more and then reschedules
        // itself.
        handler.post(refreshTask);
    }

    private void playAudio(){
        // The play command carries the live item; whatever subscribes to EBAudioServiceEntity does
        // the actual playback.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_ENTRY, new EBAudioItemEntity(liveItem)));
    }

    private void pauseAudio(){
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
    }

    private void finishRefresh(boolean isSetTime) {
        // Both header and footer indicators are completed because this one path ends every load;
        // only a successful load stamps the time label.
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
     * Toasts the message and turns the empty footer into a static-image error state with the given
     * text.
     */
    private void showToastAndState(int toastId, int stateId) {
        ToastUtils.show(this, getString(toastId));
        showLoadState(getString(stateId), R.drawable.loading_cup);
    }

    /**
     * With items already in the adapter the footer is always hidden, so a failed reload keeps old
     * content on screen. When empty, R.drawable.loading selects the spinner; any other id, e.g.
     * R.drawable.comment_nodata, shows that image instead.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the five-minute loop; otherwise the Handler keeps running refreshTask and
        // requesting data for a destroyed screen.
        handler.removeCallbacks(refreshTask);
        unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
        // Only screens opened with isFromTvb stop the audio on close and post the
        // EBTvBroadcastUIEntity with true.
        if(isFromTvb){
            pauseAudio();
            EventBus.getDefault().post(new EBTvBroadcastUIEntity(100,liveItem,true));
        }
    }

    /**
     * Receives the events subscribed in afterViewInit and hands each command to the player view.
     */
    public void onUpdateUI(EBAudioUIEntity entity){
        if(broadcastView!=null){
            broadcastView.handleServiceCmd(entity);
        }
    }

    public void loadData() {
        ConsultRequestManager.getInstance().requestDetail(this, new ConsultApi.BrokeStatListener() {

            @Override
            public void onFailure(String error) {
                // A failure stops the refresh indicators without updating the time, then shows a
                // toast and the load-failed footer.
                finishRefresh(false);
                showToastAndState(R.string.dataisfail,R.string.load_fail);
            }

            @Override
            public void onSuccess(TvLivesDetailEntity entity) {
                finishRefresh(true);
                // The footer is hidden first; showLoadState below re-shows it only when the
                // adapter is still empty.
                loadMoreLayout.setVisibility(View.GONE);
                if (entity!= null) {
                    showDetail(entity);
                }
                else {
                    showLoadState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            }

        },liveItem.getId());
    }

    private void showDetail(TvLivesDetailEntity entity){
        // Each successful load replaces the adapter's list; a null list leaves previous items in
        // place and shows the no-data footer only if nothing was loaded before.
        contentItems = entity.getList();
        if (contentItems != null) {
            adapter.setList(contentItems);
        } else {
            showLoadState(getString(R.string.load_fail_null), R.drawable.comment_nodata);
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

    private  Runnable refreshTask=new Runnable() {
        @Override
        public void run() {
            loadData();
            // Reschedules itself every 300000 ms, i.e. 5 minutes, until onDestroy removes the
            // callback.
            handler.postDelayed(refreshTask,300000L);
        }
    };

    private BroadcastReceiver networkReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast toasts when there is no active, available network.
            ConnectivityManager connectivityManager = ( ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable()){
                ToastUtils.show(BroadcastDetailActivity.this,"当前没有网络");
            }
            // devices without a mobile radio report no mobile network info
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only while mobile data is connected or connecting does the player view get asked to
            // check network and Wi-Fi; liveItem must be set for it.
            boolean isMobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
            if(isMobile&&broadcastView!=null&&liveItem!=null){
              broadcastView.checkNetworkAndWifi();
            }
        }
    };
}
