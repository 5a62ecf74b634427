/*
 * Shows live TV and radio streams in a pull-to-refresh list whose header rows hold a player slot
 * and a TV/radio tab bar. loadLives runs on pull-down refresh, reload and retry, and passes the
 * response to bindLives, which picks the player, the list and the header rows from the response
 * type. refreshRunnable repeats the request every five minutes, and updateLives then swaps only
 * the list data. TV plays in a BroadcastTvView inside the fragment, while radio is driven by
 * posting EBAudioServiceEntity commands on EventBus; status comes back through the two onUpdateUI
 * overloads. Two pairs of radio buttons (header tabs and a floating copy) share the checked and
 * enabled state, and fields holding the first TV and radio URL, name and thumb are reused on every
 * tab switch. Orientation changes toggle a full-screen layout, and fragment pause and resume
 * handle the wake lock and TV playback.
 */
package com.drabetro.cloud.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.BroadcastDetailActivity;
import com.drabetro.cloud.activities.BroadcastTvDetailLiveActivity;
import com.drabetro.cloud.activities.FindNewsContainersActivity;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.activities.NewServiceActivity;
import com.drabetro.cloud.activities.PersonalToActivity;
import com.drabetro.cloud.adapters.LiveListAdapter;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.EBAudioItemEntity;
import com.drabetro.cloud.entities.EBAudioServiceEntity;
import com.drabetro.cloud.entities.EBAudioUIEntity;
import com.drabetro.cloud.entities.EBTvBroadcastUIEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.listener.AudioPlayerType;
import com.drabetro.cloud.service.AudioPlayerService;
import com.drabetro.cloud.views.BroadcastTvView;
import com.drabetro.cloud.views.BroadcastView;
import com.drabetro.cloud.views.SlideViewPager;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频Fragment
 */
public class TelevisionFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LiveListAdapter.LiveItemListener {

    /**
     * Period of refreshRunnable: 5 × 60 × 1000 = 300000 ms, so background requests run five
     * minutes apart.
     */
    private static final int DELAY_MILLIS = 5 * 60 * 1000;
    /**
     * Passed as both value and mask to setFlags in enterFullScreen, so only the FLAG_FULLSCREEN
     * bit is changed there; exitFullScreen uses it as the mask as well.
     */
    private static final int FULL_FLAG = WindowManager.LayoutParams.FLAG_FULLSCREEN;

    /**
     * Created in initData, so initData must run before onFragmentPause or onFragmentResume touch
     * it.
     */
    private PowerManager.WakeLock wakeLock = null;
    private Context context;
    /**
     * Runs refreshRunnable and the deferred playAudio call in bindLives; onDestroy removes the
     * refreshRunnable callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Seconds since the epoch of the last successful load, saved under catId by saveRefreshTime.
     */
    private long lastRefreshTime = 0;
    private ImageLoader listImageLoader;
    /**
     * Keeps loadLives from starting a second request while one is running; finishRefresh clears it
     * on success and on failure.
     */
    private boolean isLoading = false;
    /**
     * Handle of the latest loadLives request, cancelled in onDestroy; the periodic requests are
     * not kept here.
     */
    private com.loopj.android.http.RequestHandle requestHandle;
    /**
     * Key for the saved refresh time; "-1" when the fragment has no arguments, null when the
     * arguments lack "catID".
     */
    private String catId;
    //Top view
    private View headerView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private RelativeLayout topTabLayout;
    /**
     * Pager of the host activity; setTabsVisibility turns its swiping off in full screen and back
     * on after.
     */
    private SlideViewPager viewPager;
    /**
     * Load more
     */
    private RelativeLayout loadMoreLayout;
    private ImageView loadMoreImage;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * TV Stream url
     */
    private String tvVideoUrl;
    /**
     * Radio Stream url
     */
    private String radioVideoUrl;
    /**
     * TV title
     */
    private String tvName;
    /**
     * Radio title
     */
    private String radioName;
    /**
     * Selected Stream url when user click
     */
    private String selectedVideoUrl;
    /**
     * Selected title when user click
     */
    private String selectedName;
    /**
     * Thumb of the item the user selected
     */
    private String selectedThumb;
    /**
     * Radio thumb
     */
    private String radioThumb;
    private BroadcastTvView tvView;
    private BroadcastView broadcastView;
    /**
     * TV entries of the latest response; null until a response with a stream list arrives, and
     * shown when the TV tab is active or full screen ends.
     */
    private List<TvLivesEntity.TvLiveItem> tvStreamList;
    /**
     * Radio entries of the latest response; shown in the list when the broadcast tab is active.
     */
    private List<TvLivesEntity.TvLiveItem> radioList;
    private LiveListAdapter liveAdapter;
    /**
     * Floating copy of the tabs, which onScroll shows once the header rows scroll off the top.
     */
    private LinearLayout floatTabLayout;
    private LinearLayout contentLayout;
    /**
     * tvButton and broadcastButton sit in the floating bar, the two tab buttons below them sit in
     * the tabView header; the floating-bar handlers in onClick also set the header pair so both
     * agree.
     */
    private RadioButton tvButton;
    private RadioButton broadcastButton;
    private RadioButton tvTabButton;
    private RadioButton broadcastTabButton;
    private SubtitleLayout subtitleLayout;
    private SurfaceView surfaceView;
    private ImageView tvShareButton;
    private ImageView zoomButton;
    private ImageView broadcastShareButton;
    private ImageView broadcastBackButton;
    private ImageView tvBackButton;
    /**
     * Type of the loaded live data
     */
    private String liveType;
    /**
     * Aspect ratio for radio
     */
    private BroadcastView.SizeInfo radioRatio;

    /**
     * TV player container
     */
    private View tvContainer;
    /**
     * TV/radio tab header of the list
     */
    private View tabView;

    /**
     * Last loaded live data
     */
    private TvLivesEntity liveEntity;

    /**
     * current playing radio
     */
    private TvLivesEntity.TvLiveItem currentRadioItem;
    /**
     * current selected item when user click the item
     */
    private TvLivesEntity.TvLiveItem selectedItem;
    /**
     * used to restore the playing state
     */
    private boolean wasPaused = false;
    /**
     * last status is full screen or not
     */
    private boolean isFullScreen;
    /**
     * Whether to reload the data once the views are ready
     */
    private boolean reloadOnStart;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_television;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments the key falls back to "-1"; with arguments but no "catID" entry
        // getString gives null.
        catId = null != getArguments() ? getArguments().getString("catID") : "-1";
        // The host activity, used for strings, toasts, requests and registering networkReceiver.
        context = currentActivity;
        listImageLoader = ImageLoader.getInstance();
        PowerManager pm = (PowerManager) currentActivity.getSystemService(Context.POWER_SERVICE);
        // This wake lock is acquired in onFragmentResume and released in onFragmentPause.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
        // Only read in afterViewInit, because reloadData needs refreshListView to exist.
        reloadOnStart = null != getArguments() && getArguments().getBoolean("isReload", false);
    }

    @Override
    protected void initView(View view) {
        // These two views are looked up in the host activity, not in the fragment layout;
        // setTabsVisibility only touches them when the host is HomeAppTabActivity.
        topTabLayout = (RelativeLayout) currentActivity.findViewById(R.id.top_tap);
        viewPager = (SlideViewPager) currentActivity.findViewById(R.id.newscontainerpager);
        tvButton = findView(R.id.tv_button);
        broadcastButton = findView(R.id.broadcast_button);
        broadcastButton.setChecked(false);
        tvButton.setOnClickListener(this);
        broadcastButton.setOnClickListener(this);
        refreshListView = findView(R.id.newslistview);
        // Only pull-down refresh is used; load-more is off and the load-more row serves as a
        // status and retry area instead.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(new PullRefreshListener());
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        floatTabLayout = findView(R.id.tv_ll);
        // headerView holds contentLayout, the slot that holds either tvContainer or the radio
        // view; it is inflated without a parent so it can be added as a list header.
        headerView = LayoutInflater.from(currentActivity).inflate(R.layout.tv_broadcast_layout, null);
        contentLayout = headerView.findViewById(R.id.tv_broadcast);
        //TV VIEW
        tvContainer = LayoutInflater.from(currentActivity).inflate(R.layout.broadcast_tv, null);
        tvView = tvContainer.findViewById(R.id.tv_exoplayer_view);
        subtitleLayout = tvView.findViewById(R.id.subtitles);
        surfaceView = tvView.findViewById(R.id.surface_view);
        tvShareButton = tvView.findViewById(R.id.tv_share);
        zoomButton = tvView.findViewById(R.id.viewzoom);
        tvShareButton.setVisibility(View.GONE);
        //RADIO VIEW
        broadcastView = new BroadcastView(context);
        broadcastShareButton = broadcastView.findViewById(R.id.brocast_share);
        broadcastShareButton.setVisibility(View.GONE);
        broadcastBackButton = broadcastView.findViewById(R.id.iv_videoback);
        broadcastBackButton.setVisibility(View.GONE);
        tabView = LayoutInflater.from(currentActivity).inflate(R.layout.tv_broadcast_table, null);
        //Show the tv area in the content box
        contentLayout.addView(tvContainer);
        tvTabButton = tabView.findViewById(R.id.bton_tv);
        // Disabling the button of the active tab is how this class stops the current tab from
        // being chosen again; TV starts disabled and broadcast enabled.
        tvTabButton.setEnabled(false);
        broadcastTabButton = tabView.findViewById(R.id.bton_broadcast);
        tvTabButton.setOnClickListener(this);
        broadcastTabButton.setOnClickListener(this);
        tvBackButton = tvView.findViewById(R.id.iv_videoback);
        tvBackButton.setOnClickListener(this);
        tvBackButton.setVisibility(View.GONE);
        // Zoom and back taps inside the TV player arrive in onClick.
        tvView.setClickListener(this);
        // The adapter starts empty; bindLives, updateLives and the tab handlers replace its data.
        liveAdapter = new LiveListAdapter(currentActivity, new ArrayList<TvLivesEntity.TvLiveItem>(), listImageLoader);
        liveAdapter.setLiveItemListener(this);
        // headerView is added before tabView, so they are headers 0 and 1, which the position
        // offsets in onItemClick rely on.
        listView.addHeaderView(headerView);
        listView.addHeaderView(tabView);
        // An empty BitmapDrawable as selector removes the row highlight.
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(liveAdapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(this);

        loadMoreLayout = findView(R.id.newslistrela);
        loadMoreLayout.setOnClickListener(this);
        loadMoreImage = findView(R.id.add_load_image);
        // Only the image's id has a case in onClick, where it shows the loading state and calls
        // loadLives again.
        loadMoreImage.setOnClickListener(this);
        loadMoreProgress = findView(R.id.add_load_progress);
        loadMoreText = findView(R.id.add_load_text);
        loadMoreText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
    }

    @Override
    protected void afterViewInit() {
        // The periodic request starts at once and then repeats every DELAY_MILLIS, apart from
        // loadLives.
        handler.post(refreshRunnable);
        // register event
        EventBus.getDefault().register(this, "onUpdateUI", EBAudioUIEntity.class);
        // Both event classes go to the overloads named onUpdateUI, picked by the event's class;
        // onDestroy unregisters them.
        EventBus.getDefault().register(this, "onUpdateUI", EBTvBroadcastUIEntity.class);
        if (reloadOnStart) {
            // reloadData starts a pull refresh, which reaches loadLives through
            // PullRefreshListener.
            reloadData();
        }
    }

    /**
     * onClickListener，need to Implement
     */
    @Override
    public void onClick(View v) {
        // Header tabs (bton_tv, bton_broadcast) and floating tabs (tv_button, broadcast_button) do
        // the same switch: TV pauses radio through the service and plays the first stream, radio
        // releases the TV player and plays currentRadioItem.
        switch (v.getId()) {
            case R.id.iv_videoback:
                // The requested orientation produces onConfigurationChanged, where exitFullScreen
                // does the layout work.
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.viewzoom:
                if (isFullScreen) {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // Landscape leads to enterFullScreen through onConfigurationChanged.
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.bton_tv:
                tvTabButton.setChecked(true);
                // A view can have only one parent, so the slot is emptied before tvContainer is
                // added again.
                contentLayout.removeAllViews();
                contentLayout.addView(tvContainer);
                if (tvContainer.getVisibility() == View.GONE) {
                    tvContainer.setVisibility(View.VISIBLE);
                }
                if (tvTabButton.isChecked()) {
                    // Radio is paused through the service before TV starts, so the two don't play
                    // together.
                    pauseAudio();
                    tvTabButton.setEnabled(false);
                    broadcastTabButton.setEnabled(true);
                }
                // Plays the first stream saved by bindLives, not the row the user last tapped.
                tvView.setVideo(tvVideoUrl, tvName);
                tvView.play();
                liveAdapter.setData(tvStreamList);
                break;
            case R.id.bton_broadcast:
                broadcastTabButton.setChecked(true);
                if (broadcastTabButton.isChecked()) {
                    // release tears the TV player down; setVideo and play on return to TV build it
                    // again.
                    tvView.release();
                    tvTabButton.setEnabled(true);
                    broadcastTabButton.setEnabled(false);
                }
                liveAdapter.setData(radioList);
                contentLayout.removeAllViews();
                // Index 0 puts the radio view first inside contentLayout.
                contentLayout.addView(broadcastView.getParentView(), 0);
                broadcastView.setAudioInfo(radioThumb, radioVideoUrl, radioName);
                // currentRadioItem is null after an empty radio list, and playAudio then returns
                // without posting.
                playAudio(currentRadioItem);
                break;
            case R.id.tv_button:
                tvButton.setChecked(true);
                tvTabButton.setChecked(true);
                liveAdapter.setData(tvStreamList);
                contentLayout.removeAllViews();
                contentLayout.addView(tvContainer);
                tvView.setVideo(tvVideoUrl, tvName);
                tvView.play();
                if (tvButton.isChecked()) {
                    pauseAudio();
                    tvButton.setEnabled(false);
                    tvTabButton.setEnabled(false);
                    broadcastButton.setEnabled(true);
                    broadcastTabButton.setEnabled(true);
                }
                break;
            case R.id.broadcast_button:
                broadcastTabButton.setChecked(true);
                broadcastButton.setChecked(true);
                // Hidden here; onScroll shows the floating bar again while the first visible row
                // is 1 or more and the type is "3".
                floatTabLayout.setVisibility(View.GONE);
                liveAdapter.setData(radioList);
                if (broadcastButton.isChecked()) {
                    tvView.release();
                    broadcastButton.setEnabled(false);
                    broadcastTabButton.setEnabled(false);
                    tvTabButton.setEnabled(true);
                    tvButton.setEnabled(true);
                }
                contentLayout.removeAllViews();
                contentLayout.addView(broadcastView.getParentView(), 0);
                broadcastView.setAudioInfo(radioThumb, radioVideoUrl, radioName);
                playAudio(currentRadioItem);
                break;
            // Reload
            case R.id.add_load_image:
                // Passing R.drawable.loading makes showLoadState show the spinner instead of an
                // image.
                showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                loadLives();
                break;
        }
    }

    private void setOrientation(int orientation) {
        currentActivity.setRequestedOrientation(orientation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header views, so they are shifted to adapter positions. For
        // types "1" and "2" only headerView is attached, so position 1 is item 0. For other types
        // tabView is also attached, so position 2 is item 0. A tap on a header row opens nothing.
        if (liveAdapter.getCount() > 0 && position >= listView.getHeaderViewsCount()) {
            if ("1".equals(liveType) || "2".equals(liveType)) {
                selectedItem = (TvLivesEntity.TvLiveItem) liveAdapter.getItem(position - 1);
            } else {
                selectedItem = (TvLivesEntity.TvLiveItem) liveAdapter.getItem(position - 2);
            }
            // Kept in fields for later use; radioRatio below is what onUpdateUI applies when a
            // broadcast resumes.
            selectedVideoUrl = selectedItem.getVideo();
            selectedName = selectedItem.getName();
            selectedThumb = selectedItem.getThumb();
            // The selected item's rate is kept as the radio ratio. onUpdateUI applies it when a
            // broadcast resumes; an item without a rate leaves the ratio unset.
            radioRatio = broadcastView.new SizeInfo();
            if (selectedItem.getRate() != null) {
                radioRatio.setWidth(selectedItem.getRate().getX());
                radioRatio.setHeight(selectedItem.getRate().getY());
            }
            // Live type 1 opens the TV detail screen and releases the player first; any other
            // value pauses radio and opens the radio detail screen.
            if (selectedItem.getLive_type() == 1) {

                Intent intent = new Intent(currentActivity,
                        BroadcastTvDetailLiveActivity.class);
                Bundle bundle = new Bundle();
                // Both branches deliver the item under the "entity" extra, once through a Bundle
                // and once through putExtra.
                bundle.putSerializable("entity", selectedItem);
                intent.putExtras(bundle);
                // Released before leaving; onUpdateUI with status 100 and isBroadcast false starts
                // TV again.
                tvView.release();
                startActivity(intent);

            } else {
                pauseAudio();
                Intent intent = new Intent(currentActivity,
                        BroadcastDetailActivity.class);
                intent.putExtra("entity", selectedItem);
                intent.putExtra("isFromTvb", true);
                startActivity(intent);
            }
        }
    }


    /**
     * Reacts to connectivity changes: warns when there is no network and lets the players re-check the network
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // True only when the mobile network is connected or connecting; it gates the radio
            // check below.
            boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
            NetworkInfo networkinfo = con.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                ToastUtils.show(TelevisionFragment.this.context, "当前没有网络");
            }
            // liveEntity is set only by bindLives, so nothing is re-checked before the first
            // successful loadLives. Types "3" and "1" carry TV streams.
            if (tvView != null && liveEntity != null) {
                if (tvTabButton.isChecked()) {
                    if (liveEntity.getType().equals("3") || liveEntity.getType().equals("1")) {
                        tvView.checkNetworkAndPlay();
                    }
                }
            }
            if (mobile) {
                if (broadcastView != null && liveEntity != null) {
                    if (broadcastTabButton.isChecked()) {
                        if (liveEntity.getType().equals("3") || liveEntity.getType().equals("2")) {
                            // Types "3" and "2" carry radio; this check runs only on mobile data,
                            // while the TV check runs on any change.
                            broadcastView.checkNetworkAndWifi();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the loadLives request stored in requestHandle.
        cancleApiRequest(currentActivity, requestHandle);
        // Stops the five-minute loop, since refreshRunnable reposts itself on each run.
        handler.removeCallbacks(refreshRunnable);
        if (tvView != null) {
            tvView.release();
        }
        context.unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pull-down calls loadLives only while the fragment is attached to an activity; pull-up does
     * nothing because it is disabled in initView.
     */
    private class PullRefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (getActivity() != null) {
                loadLives();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        }
    }

    /**
     * Ends both refresh indicators and clears isLoading; only a successful load passes true and
     * saves the refresh time.
     */
    private void finishRefresh(boolean isSetTime) {
        isLoading = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    /**
     * save refresh time
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Integer division turns milliseconds into whole seconds, for example 12,345,678 ms gives
        // 12,345.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        // update refresh time
        XmlUtils.getInstance(context).saveKey(catId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * The first string is shown as a toast, the second in the load row with the loading_cup image.
     */
    private void showLoadError(int showTxtID, int StateID) {
        ToastUtils.show(context, context.getString(showTxtID));
        showLoadState(context.getString(StateID), R.drawable.loading_cup);
    }


    /**
     * With more than three entries the row stays hidden; otherwise R.drawable.loading shows the
     * spinner and any other resId is shown as the image.
     */
    private void showLoadState(String txt, int resId) {
        if (hasEnoughItems()) {
            loadMoreLayout.setVisibility(View.GONE);
        } else {
            loadMoreLayout.setVisibility(View.VISIBLE);
            if (resId == R.drawable.loading) {
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreImage.setVisibility(View.GONE);
            } else {
                loadMoreImage.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreImage.setImageResource(resId);
            }
            loadMoreText.setText(txt);
        }
    }

    private boolean hasEnoughItems() {
        // Four or more entries count as enough; with exactly 3 the load row is still shown.
        return liveAdapter != null && liveAdapter.getCount() > 3;
    }

    /**
     * load data
     */
    private void loadLives() {
        // A call during a running request returns at once, so repeated pulls or retries don't
        // stack requests.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Both callbacks call finishRefresh, so isLoading is always cleared; a failure also
        // releases the TV player.
        requestHandle = ConsultRequestManager.getInstance().requestTvLives(context, new ConsultApi.TvLivesCallback() {
            @Override
            public void onFailure(String errorSr) {
                finishRefresh(false);
                showLoadError(R.string.dataisfail, R.string.load_fail);
                tvView.release();

            }

            @Override
            public void onSuccess(TvLivesEntity entity) {
                finishRefresh(true);
                // The row is hidden first; a null entity then shows the empty state again.
                loadMoreLayout.setVisibility(View.GONE);
                if (entity != null) {
                    bindLives(entity);
                } else {
                    showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                }
            }
        });
    }

    /**
     * 广播UI事件
     *
     * @param data
     */
    public void onUpdateUI(EBAudioUIEntity data) {
        if (broadcastView != null) {
            // Forwards service status events to the radio view.
            broadcastView.handleServiceCmd(data);
        }
    }

    public void onUpdateUI(EBTvBroadcastUIEntity data) {
        // Only status 100 is handled: a broadcast applies radioRatio and resumes the event's item,
        // anything else restarts the first TV stream.
        if (data.status == 100) {
            if (data.isBroadcast) {
                broadcastView.applyRatio(radioRatio);
                broadcastView.setAudioInfo(data.tvLiveItem.getThumb(),
                        data.tvLiveItem.getVideo(), data.tvLiveItem.getName());
                resumeAudio(data.tvLiveItem);
            } else {
                tvView.setVideo(tvVideoUrl, tvName);
                tvView.play();
            }
        }
    }

    /**
     * Listener for full screen
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape enters full screen, portrait leaves it; any other orientation changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        }
    }

    /**
     * Only the player header is left: the list is emptied, the tab header removed, host tab bars
     * hidden, pull refresh disabled and the window made full screen; exitFullScreen undoes each
     * step.
     */
    private void enterFullScreen() {
        tvView.setLandscapeLayout();
        tvBackButton.setVisibility(View.VISIBLE);
        setTabsVisibility(View.GONE, false);
        zoomButton.setVisibility(View.GONE);
        liveAdapter.setData(new ArrayList<TvLivesEntity.TvLiveItem>());
        refreshListView.setPullRefreshEnabled(false);
        listView.removeHeaderView(tabView);
        currentActivity.getWindow().setFlags(FULL_FLAG, FULL_FLAG);
    }

    private void exitFullScreen() {
        setTabsVisibility(View.VISIBLE, true);
        refreshListView.setPullRefreshEnabled(true);
        tvBackButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.VISIBLE);
        tvView.setPortraitLayout();
        // Puts the TV list back; the tab header returns only for type "3", the only type that
        // shows tabs.
        liveAdapter.setData(tvStreamList);
        if ("3".equals(liveType)) {
            listView.addHeaderView(tabView);
        }
        // The mask is FLAG_FULLSCREEN, and FLAG_LAYOUT_NO_LIMITS does not contain that bit, so this
        // clears full screen and leaves other window flags alone.
        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, FULL_FLAG);
    }

    private void setTabsVisibility(int visi, boolean isScoll) {
        // Only HomeAppTabActivity also has its top bar and pager changed; the other three hosts
        // just get their tab bar changed, and any other host is left alone.
        if (currentActivity instanceof HomeAppTabActivity) {
            ((HomeAppTabActivity) currentActivity).setTabBarVisibility(visi);
            topTabLayout.setVisibility(visi);
            viewPager.setScanScroll(isScoll);
        } else if (currentActivity instanceof PersonalToActivity) {
            ((PersonalToActivity) currentActivity).setTabBarVisibility(visi);
        } else if (currentActivity instanceof NewServiceActivity) {
            ((NewServiceActivity) currentActivity).setTabBarVisibility(visi);
        } else if (currentActivity instanceof FindNewsContainersActivity) {
            ((FindNewsContainersActivity) currentActivity).setTabBarVisibility(visi);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is headerView, so 1 or more means the player header has scrolled away; for
        // type "3" the floating bar then appears, mirroring the header tab choice.
        int firstVisiblePos = listView.getFirstVisiblePosition();
        if (firstVisiblePos >= 1 && liveType.equals("3")) {
            if (broadcastTabButton.isChecked()) {
                broadcastButton.setChecked(true);
                broadcastButton.setEnabled(false);
                tvButton.setEnabled(true);
            } else {
                tvButton.setChecked(true);
                tvButton.setEnabled(false);
                broadcastButton.setEnabled(true);
            }
            floatTabLayout.setVisibility(View.VISIBLE);
        } else {
            floatTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loaded live data
     *
     * @param entity
     */
    private void bindLives(final TvLivesEntity entity) {
        // liveType and liveEntity are read by isPlayable, onItemClick, onScroll and
        // networkReceiver.
        liveType = entity.getType();
        liveEntity = entity;
        if (liveType != null) {
            // Type "3" carries TV and radio and shows tabs, "1" is TV only, "4" means no data, and
            // any other value is treated as radio only.
            if ("3".equals(liveType)) {
                //Added tv play address
                if (entity.getStream() != null) {
                    // Removing before adding keeps exactly one tabView header across repeated
                    // loads.
                    listView.removeHeaderView(tabView);
                    listView.addHeaderView(tabView);
                    BroadcastTvView.AspectRatio ratio = tvView.new AspectRatio();
                    // The aspect ratio comes from the first stream's rate, with 16:9 when the list
                    // is empty or the first entry has no rate.
                    if (entity.getStream().size() != 0 && entity.getStream().get(0).getRate() != null) {
                        ratio.setWidth(entity.getStream().get(0).getRate().getX());
                        ratio.setHeight(entity.getStream().get(0).getRate().getY());
                    } else {
                        ratio.setWidth(16);
                        ratio.setHeight(9);
                    }
                    tvView.applyRatio(ratio);
                    if (entity.getStream().size() == 0) {
                        tvVideoUrl = null;
                        tvName = null;
                    } else {
                        tvVideoUrl = entity.getStream().get(0).getVideo();
                        tvName = entity.getStream().get(0).getName();
                    }
                    tvStreamList = entity.getStream();
                    // A reload on the TV tab restarts the player from scratch on the first stream.
                    if (tvTabButton.isChecked()) {
                        if (broadcastView != null) {
                            pauseAudio();
                        }
                        contentLayout.removeAllViews();
                        contentLayout.addView(tvContainer);
                        tvView.release();
                        tvView.setVideo(tvVideoUrl, tvName);
                        tvView.play();
                        liveAdapter.setData(tvStreamList);
                    }
                }
                //Add radio url
                if (entity.getRadio() != null) {
                    BroadcastView.SizeInfo ratio = broadcastView.new SizeInfo();
                    if (entity.getRadio().size() != 0 && entity.getRadio().get(0).getRate() != null) {
                        ratio.setWidth(entity.getRadio().get(0).getRate().getX());
                        ratio.setHeight(entity.getRadio().get(0).getRate().getY());
                    } else {
                        ratio.setWidth(16);
                        ratio.setHeight(9);
                    }
                    broadcastView.applyRatio(ratio);
                    radioList = entity.getRadio();
                    if (entity.getRadio().size() == 0) {
                        radioVideoUrl = null;
                        radioThumb = null;
                        radioName = null;
                    } else {
                        radioVideoUrl = entity.getRadio().get(0).getVideo();
                        radioThumb = entity.getRadio().get(0).getThumb();
                        radioName = entity.getRadio().get(0).getName();
                    }
                    // An empty radio list leaves no current radio item.
                    currentRadioItem = entity.getRadio().size() == 0 ? null : entity.getRadio().get(0);
                    //Start the audio service
                    startAudioService();
                    // Radio is restarted only when the broadcast tab is active and the radio view
                    // is paused, so a reload does not break radio that is playing.
                    if (broadcastTabButton.isChecked() && broadcastView.isPaused()) {
                        broadcastView.setAudioInfo(radioThumb, radioVideoUrl, radioName);
                        playAudio(currentRadioItem);
                    }
                    if (broadcastTabButton.isChecked()) {
                        liveAdapter.setData(radioList);
                    }
                }
            } else if ("1".equals(liveType)) {
                //Added tv play address
                if (entity.getStream() != null) {
                    // An empty stream list leaves no URL and no name, as for type "3".
                    tvVideoUrl = entity.getStream().size() == 0 ? null : entity.getStream().get(0).getVideo();
                    tvName = entity.getStream().size() == 0 ? null : entity.getStream().get(0).getName();
                    tvStreamList = entity.getStream();
                    if (tvTabButton.isChecked()) {
                        tvView.release();
                        tvView.setVideo(tvVideoUrl, tvName);
                        tvView.play();
                        liveAdapter.setData(tvStreamList);
                    }
                    // For type "1" the slot always shows TV and the tab header is removed,
                    // whatever tab was active.
                    contentLayout.removeAllViews();
                    contentLayout.addView(tvContainer);
                    listView.removeHeaderView(tabView);
                }
            } else if ("4".equals(liveType)) {
                // Lists and players are left as they are; only the empty state is shown.
                showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            } else {
                //Added radio play address
                if (entity.getRadio() != null && entity.getRadio().size() != 0) {
                    radioVideoUrl = entity.getRadio().get(0).getVideo();
                    radioThumb = entity.getRadio().get(0).getThumb();
                    radioName = entity.getRadio().get(0).getName();
                    contentLayout.removeAllViews();
                    contentLayout.addView(broadcastView.getParentView(), 0);
                    startAudioService();
                    // The play command is posted to run after the current message finishes, after
                    // startAudioService has been called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            playAudio(entity.getRadio().get(0));
                        }
                    });
                    broadcastView.setAudioInfo(radioThumb, radioVideoUrl, radioName);
                    radioList = entity.getRadio();
                    liveAdapter.setData(radioList);
                }
                // The radio-only type releases the TV player, and isPlayable is false for it.
                if (tvView != null) {
                    tvView.release();
                }
                listView.removeHeaderView(tabView);
            }
        }
    }

    /**
     * Pause AUDIO
     */
    private void pauseAudio() {
        // Posts a pause command on EventBus for the audio service.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PAUSE));
    }

    /**
     * Play AUDIO
     *
     * @param liveItem
     */
    private void playAudio(TvLivesEntity.TvLiveItem liveItem) {
        // Without a radio item (an empty radio list) there is nothing to play.
        if (liveItem == null) {
            return;
        }
        // Plays the given item through the service, without changing currentRadioItem.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_PLAY_ENTRY, new EBAudioItemEntity(liveItem)));
    }

    private void resumeAudio(TvLivesEntity.TvLiveItem livesItem) {
        // Unlike playAudio this has no null check, so the caller must pass an item.
        EventBus.getDefault().post(new EBAudioServiceEntity(AudioPlayerType.SERVICE_RESUME_PLAYING, new EBAudioItemEntity(livesItem)));
    }

    @Override
    public void onTabPauseFragment() {
        super.onTabPauseFragment();
        // The video surface is hidden while another tab is shown, and TV playback pauses.
        if (null != surfaceView) {
            surfaceView.setVisibility(View.GONE);
        }
        pausePlayback();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        if (null != surfaceView) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        // Inside FindNewsContainersActivity a tab resume acts like a fragment resume; in other
        // hosts it reloads the data through a pull refresh.
        if (currentActivity instanceof FindNewsContainersActivity) {//发现
            onFragmentResume();
        } else {
            reloadData();
        }
    }

    /**
     * Starts the audio player service for the TV/radio page
     */
    private void startAudioService() {
        // The "isFromTvb" extra goes with each start; bindLives starts the service on each load
        // that carries radio.
        Intent intent = new Intent(currentActivity, AudioPlayerService.class);
        intent.putExtra("isFromTvb", true);
        currentActivity.startService(intent);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself after each run, so the loop keeps going until onDestroy removes it.
            requestLivesPeriodically();
            handler.postDelayed(this, DELAY_MILLIS);
        }
    };

    /**
     * Timed request live broadcast data
     */
    private void requestLivesPeriodically() {
        // Failures are ignored and no load state changes; the handle is not stored, so onDestroy
        // does not cancel it.
        ConsultRequestManager.getInstance().requestTvLives(context, new ConsultApi.TvLivesCallback() {
            @Override
            public void onFailure(String errorSr) {
            }

            @Override
            public void onSuccess(TvLivesEntity entity) {
                if (entity != null) {
                    updateLives(entity);
                }
            }
        });
    }

    /**
     * Swaps list data only; unlike bindLives it leaves players, URLs, header rows, liveType and
     * liveEntity untouched. For type "1" and radio types the list is set whatever tab is active.
     */
    private void updateLives(TvLivesEntity entity) {
        String type = entity.getType();
        if (type != null) {
            if ("3".equals(type)) {
                if (entity.getStream() != null) {
                    tvStreamList = entity.getStream();
                    if (tvTabButton.isChecked()) {
                        liveAdapter.setData(tvStreamList);
                    }
                }
                if (entity.getRadio() != null) {
                    radioList = entity.getRadio();
                    if (broadcastTabButton.isChecked()) {
                        liveAdapter.setData(radioList);
                    }
                }
            } else if (type.equals("1")) {
                if (entity.getStream() != null) {
                    tvStreamList = entity.getStream();
                    liveAdapter.setData(tvStreamList);
                }
            } else if (type.equals("4")) {
                //nodata
            } else {
                if (entity.getRadio() != null) {
                    radioList = entity.getRadio();
                    liveAdapter.setData(radioList);
                }
            }
        }
    }

    /**
     * The radio stations of the adapter listen
     */
    @Override
    public void onLiveItemClick(TvLivesEntity.TvLiveItem tvLiveItem) {
        // An item without a rate keeps the ratio already applied; the tapped radio plays in place,
        // but currentRadioItem still points to the first radio, which a tab switch will play.
        if (tvLiveItem.getRate() != null) {
            BroadcastView.SizeInfo ratio = broadcastView.new SizeInfo();
            ratio.setWidth(tvLiveItem.getRate().getX());
            ratio.setHeight(tvLiveItem.getRate().getY());
            broadcastView.applyRatio(ratio);
        }
        broadcastView.setAudioInfo(tvLiveItem.getThumb(), tvLiveItem.getVideo(), tvLiveItem.getName());
        playAudio(tvLiveItem);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        if (null != refreshListView) {
            // Starts a pull refresh after 50 ms; the listener set in initView then calls
            // loadLives.
            refreshListView.doPullRefreshing(true, 50L);
        }
    }

    private void pausePlayback() {
        if (isPlayable()) {
            // Remembers whether TV was already paused, so resumePlayback won't start a stream the
            // user paused; for example, a user pause gives wasPaused true and resume is skipped.
            wasPaused = tvView.isPaused();
            tvView.pausePlayback(true);
        }
    }

    private void resumePlayback() {
        if (isPlayable() && !wasPaused) {
            tvView.resumePlayback(false);
        }
    }

    private boolean isPlayable() {
        // The TV player exists only for types "1" and "3"; radio-only and empty types are skipped.
        return tvView != null && ("1".equals(liveType) || "3".equals(liveType));
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Released on pause and acquired again in onFragmentResume.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        pausePlayback();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The wake lock is acquired on resume unless it is already held.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // TV playback resumes only when the TV tab is active.
        if (tvTabButton.isChecked()) {
            resumePlayback();
        }
    }
}
