/*
 * Shows a pull-to-refresh news list that combines a slide carousel header, news sections with
 * title rows, and a grid of service shortcuts. When the view is ready it shows cached slides and
 * news from the local database, then starts a pull refresh. The refresh reads the saved service
 * rows (flag 2 for shown, flag 3 for hidden) on a worker thread, then requests fresh data on the
 * main thread. The reply rebuilds the news list and the service row position, splits and merges
 * the services, and passes everything to the adapter. It then writes the caches back on
 * short-lived HandlerThreads. The loading flag prevents overlapping requests, and a per-menu
 * timestamp in seconds throttles reloadData.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.PersonalMoreActivity;
import com.drabetro.cloud.activities.PersonalToActivity;
import com.drabetro.cloud.adapters.PersonalAdapter;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.AudioHelper;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.database.DatabaseHelper;
import com.drabetro.cloud.database.EntityDao;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.PernalNewsItemslist;
import com.drabetro.cloud.entities.PersonalEntity;
import com.drabetro.cloud.entities.PersonalNewsList;
import com.drabetro.cloud.entities.PersonallocaSeviceEntity;
import com.drabetro.cloud.entities.PersonalnewsDealEntity;
import com.drabetro.cloud.entities.SeEntity;
import com.drabetro.cloud.entities.ServiceItemEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.PersonalView;
import com.drabetro.cloud.views.SpecialTopView;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The fragment is its own listener for service taps, list item taps and single taps on the slide
 * carousel, so every tap ends up in openNews, onServiceClick or onMoreClick below.
 */
public class PersonalFragment extends BaseFragment implements PersonalView.ServiceClickListener,
        AdapterView.OnItemClickListener, ChildViewPager.OnSingleTouchListener {

    /**
     * The pull-to-refresh wrapper; only pull-down is enabled, and it is the single entry point to
     * loadPersonalService.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View headerView;
    private RelativeLayout bigImageLayout;
    private ProgressBar loadProgress;
    private ImageView loadImage;
    private TextView loadText;
    private RelativeLayout loadLayout;

    /**
     * Comes from the "entity" argument; its menu id keys every cache query and the stored refresh
     * time.
     */
    private MenuChildEntity menuEntity;
    private String menuId;
    private PersonalAdapter adapter;
    /**
     * Non-null only while the carousel has items; openNews and hasData both treat non-null as
     * "slides are showing".
     */
    private List<SpecialSlideEntity> slides;

    /**
     * Set by reloadData and hasData, cleared by finishRefresh; once true, showLoadStatus keeps the
     * status panel hidden.
     */
    private boolean loaded;
    // 是否 正在 更新
    private boolean loading;
    /**
     * Taken from the menu entity and passed unchanged to every adapter.setData call.
     */
    private int listId = 0;
    // 上次下拉刷新时间
    private long lastRefreshTime = 0;
    // 开启轮播标志
    private String slideStatus;
    // 服务位置
    private int servicePos = -1;

    /**
     * Set from the last cached service row in serviceHandler, using the same loop that sets
     * remoteNumber.
     */
    private int servicePosition;
    private int serviceNumber;
    /**
     * The page count saved with the cached service rows; the merge compares it with serviceNumber
     * to decide whether the stored selection still applies.
     */
    private int remoteNumber;
    /**
     * Number of service slots, serviceNumber times 8; it also goes to PersonalMoreActivity as
     * "size".
     */
    private int maxItems;
    /**
     * Number of recommended services at the head of combinedEntities; indices below it always
     * count as top entries.
     */
    private int recommendCount;

    private SpecialTopView slideView;
    /**
     * News rows read back from the database cache; saveCachedNews uses them to clear that cache.
     */
    private List<NewItem> newsItems;
    private List<SpecialSlideEntity> slidesItems;
    /**
     * The news rows in adapter order, including the title row of each section; openNews indexes
     * into it after any slides.
     */
    private List<NewItem> allNews;

    private List<ServiceItemEntity> recommendEntities;
    private List<SeEntity> serviceSource;
    private List<ServiceItemEntity> serviceEntities;
    private List<PernalNewsItemslist> personalNewsItems;
    private RelativeLayout slideContainer;

    private EntityDao<ServiceItemEntity> serviceDao;

    /**
     * Stays null until serviceHandler receives at least one cached service row; while it is null,
     * the reply uses the first-load path with no merge.
     */
    private List<ServiceItemEntity> fetchedServices;
    /**
     * Cached flag-3 rows; serviceHandler replaces this list with whatever the database returned.
     */
    private List<ServiceItemEntity> remainingServices = new ArrayList<ServiceItemEntity>();

    private List<ServiceItemEntity> topEntities = new ArrayList<ServiceItemEntity>(); // 顶部
    private List<ServiceItemEntity> middleEntities = new ArrayList<ServiceItemEntity>(); // 中部
    private List<ServiceItemEntity> overflowEntities = new ArrayList<ServiceItemEntity>(); // 隐藏内容
    /**
     * Merged entries whose recommend value is 1; they are removed from mergedServices so they only
     * appear through topEntities.
     */
    private List<ServiceItemEntity> recommendedItems = new ArrayList<ServiceItemEntity>();
    private List<ServiceItemEntity> unselectedList; // 未选
    private List<ServiceItemEntity> selectedList; // 已选
    /**
     * Cached shown rows followed by cached hidden rows, in that order; the selected/unselected
     * split in the merge depends on this order.
     */
    private List<ServiceItemEntity> localServices = new ArrayList<ServiceItemEntity>(); // 本地列表
    /**
     * Server layout: top entries plus middle entries, minus the last slot when the grid is full.
     */
    private List<ServiceItemEntity> displayEntities;
    /**
     * Working copy for the merge: the cached rows, plus new server entries, minus entries the
     * server dropped.
     */
    private List<ServiceItemEntity> mergedServices = new ArrayList<ServiceItemEntity>();
    /**
     * Recommended entries first, then regular services, rebuilt on every reply; onMoreClick sends
     * its size.
     */
    private List<ServiceItemEntity> combinedEntities;
    /**
     * Selected entries left after the names of top entries are filtered out.
     */
    private List<ServiceItemEntity> localDisplay = new ArrayList<ServiceItemEntity>();
    /**
     * The list the adapter shows after a merge: top entries, then the rest of the user's
     * selection.
     */
    private List<ServiceItemEntity> savedServices = new ArrayList<ServiceItemEntity>();
    /**
     * topEntities followed by the merged non-recommended entries; index topEntities.size() is
     * where the user part begins.
     */
    private List<ServiceItemEntity> mergedAll = new ArrayList<ServiceItemEntity>();

    /**
     * Database flag for services shown in the grid; the String version below must hold the same
     * number for the query.
     */
    private int recommendFlag = 3;
    /**
     * Database flag for services shown in the grid (saveServiceItems writes it on the first list);
     * editFlagValue must match it.
     */
    private int editFlag = 2;

    private EntityDao<SpecialSlideEntity> slideDao;
    private EntityDao<NewItem> newsDao;
    /**
     * String versions of the two flags, used as arguments in the selectionArgs of the
     * loadPersonalService queries.
     */
    private String editFlagValue = "2";
    private String recommendFlagValue = "3";

    @Override
    protected int getLayoutId() {
        return R.layout.personal_fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // One DAO per cached table: services, slides and news rows.
        serviceDao = new EntityDao<ServiceItemEntity>(currentActivity);
        slideDao = new EntityDao<SpecialSlideEntity>(currentActivity);
        newsDao = new EntityDao<NewItem>(currentActivity);

        // The arguments bundle must carry a serializable MenuChildEntity under "entity"; menuId is
        // its numeric id as a string, which saveServiceItems parses back into an int.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        menuId = String.valueOf(menuEntity.getMenuid());
        listId = menuEntity.getListid();

    }

    @Override
    protected void initView(View view) {

        // These lists must exist before the adapter below gets displayEntities, and before a reply
        // clears and refills them.
        personalNewsItems = new ArrayList<PernalNewsItemslist>();
        combinedEntities = new ArrayList<ServiceItemEntity>();
        displayEntities = new ArrayList<ServiceItemEntity>();
        unselectedList = new ArrayList<ServiceItemEntity>();
        selectedList = new ArrayList<ServiceItemEntity>();
        // The header holds the slide container; because it is added as a list header, list
        // position 0 is the header and every news position is shifted by one.
        headerView = LayoutInflater.from(currentActivity).inflate(R.layout.personal_listview_header, null);
        slideContainer = (RelativeLayout) headerView.findViewById(R.id.person_slide);
        refreshListView = findView(R.id.personallistview);
        // Pull-up and scroll loading are off, so the list loads only through pull-down refresh.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        refreshListView.setOnRefreshListener(new RefreshListener());
        // Image loading pauses during scroll and fling to keep scrolling smooth.
        refreshListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(this);
        // An empty drawable as the selector removes the default pressed highlight.
        listView.setSelector(new BitmapDrawable());
        bigImageLayout = findView(R.id.news_content_BigImageView);
        bigImageLayout.setOnClickListener(this);


        slideView = new SpecialTopView(currentActivity, "personal");
        slideView.setSingleTouchListener(this);


        // Fields outlive the view, so localDisplay is non-empty only when the view is rebuilt
        // after a merge. In that case the adapter starts with an empty service list. Otherwise it
        // gets the displayEntities list object itself.
        if (localDisplay.size() == 0) {
            adapter = new PersonalAdapter(currentActivity, new ArrayList<NewItem>(), listId, imageLoader, displayEntities, servicePos, this);
        } else {
            adapter = new PersonalAdapter(currentActivity, new ArrayList<NewItem>(), listId, imageLoader, new ArrayList<ServiceItemEntity>(), servicePos, this);
        }


        // The header must be added before setAdapter for it to appear on older ListView versions.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);


        loadLayout = findView(R.id.newslistrela);
        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadProgress = findView(R.id.add_load_progress);
        loadText = findView(R.id.add_load_text);
        // The panel starts out showing the loading text; showLoadStatus hides it as soon as
        // hasData reports content.
        loadText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
        loadLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_content_BigImageView:
                // Taps on the retry area are ignored while a request is running; finishRefresh
                // clears loading when the reply or failure arrives.
                if (!loading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    loadRemoteData();
                    loading = true;
                }
                break;
        }
    }

    /**
     * The loading drawable id means "show the spinner"; any other id is shown as a static image in
     * place of the spinner.
     */
    private void showLoadState(int drawableId, int strId) {
        loadText.setText(strId);
        if (drawableId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(drawableId);
        }
    }


    @Override
    public void reloadData() {
        super.reloadData();
        // lastRefreshTime is stored in seconds, so this refreshes only after more than 300 s, or
        // if no refresh has happened yet. For example, last 1000 and now 1250 gives 250 and
        // nothing happens; at 1301 the difference is 301 and a pull refresh starts.
        if (refreshListView != null && ((System.currentTimeMillis() / 1000 - lastRefreshTime) > 300l || lastRefreshTime == 0)) {
            loaded = true;
            refreshListView.doPullRefreshing(true, 50L);
        }
    }

    @Override
    protected void afterViewInit() {
        // Registration is matched by the unregister in onDestroyView, which delivers
        // "update_personal_service" events to onEventMainThread.
        EventBus.getDefault().register(this);
        // Cached content is read only when no slides have been set yet, so it can fill the screen
        // before the network reply.
        if (slides == null || personalNewsItems == null) {
            loadLocalCache();
        }
        //获取上次刷新时间
        lastRefreshTime = XmlUtils.getInstance(currentActivity).getKeyLongValue(menuId, 0l);
        if (refreshListView != null) {
            String str = TimerUtils.formatFreshDateTime(lastRefreshTime * 1000l);
            refreshListView.setLastUpdatedLabel(str);
        }
        // The first refresh always starts here; it reaches the network through RefreshListener and
        // loadPersonalService.
        refreshListView.doPullRefreshing(true, 50L);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSingleTouch(int position) {
        // A carousel tap passes the slide index with isClickedListView false, so openNews uses it
        // directly as an index into the slides at the front of the list.
        openNews(false, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the service row from the list position before openNews removes the header.
        openNews(true, adjustPosition(position));
    }

    private int adjustPosition(int pos) {
        // The service row takes one adapter position when servicePos is 0 or more, so later
        // positions move back by one. For example, with servicePos 8, position 10 becomes 9 and
        // position 8 stays 8. With servicePos -1, nothing changes.
        return pos > servicePos && servicePos >= 0 ? pos - 1 : pos;
    }

    /**
     * Builds a single list of slides (converted to NewItem) followed by allNews, and opens the
     * detail screen at the tapped index within it. Without a network connection it only shows a
     * toast.
     */
    private void openNews(boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<NewItem>();
            if (slides != null && slides.size() > 0) {
                List<NewItem> slideItemList = new ArrayList<NewItem>();
                for (SpecialSlideEntity slideNewItem : slides) {
                    slideItemList.add(toSlideItem(slideNewItem));
                }
                // For list taps, subtract the header and skip past the slides. For example, with 3
                // slides, list position 4 gives 4 - 1 + 3 = 6, which is allNews index 3. Carousel
                // taps keep their slide index.
                position = isClickedListView ? (position - 1 + slides.size()) : position;
                list.addAll(slideItemList);
            } else {
                // With no slides, the list position minus the header is the allNews index
                // directly.
                position -= 1;
            }
            // allNews must have been filled by applyEntity or newsHandler before a tap gets here.
            list.addAll(allNews);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            // The whole list and position are stored in AudioHelper as well as sent in the bundle.
            AudioHelper.getInstance().setNewItemEntity(newsItemEntity);
            NewItem newItem = list.get(position);
            // The item's appid selects which detail screen ActivityUtils opens.
            int modeID = newItem.getAppid();
            Intent intent = new Intent();
            Bundle sendBundle = new Bundle();
            sendBundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(currentActivity, modeID, intent, sendBundle, newItem, true);
        } else {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.nonet));
        }
    }

    /**
     * 刷新结束
     */
    private void finishRefresh(boolean isSetTime) {
        // Both flags are cleared so the retry tap and the next refresh are allowed again. The time
        // is saved only when isSetTime is true, which is after a successful reply, so a failure
        // keeps the old time and reloadData can retry sooner.
        loading = false;
        loaded = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        if (isSetTime) {
            saveRefreshTime();
        }
    }

    /**
     * 显示信息
     */
    private void showStateText(int showTxtID, int StateID) {
        // Shows the text of StateID with the loading_cup image; the output comes only from
        // StateID.
        showLoadStatus(currentActivity.getString(StateID), R.drawable.loading_cup);
    }

    /**
     * 显示加载更多的状态
     *
     * @param txt--显示文字
     */
    private void showLoadStatus(String txt, int resId) {
        // The status panel only appears when the list has nothing to show; any data hides it,
        // whatever txt says.
        if (hasData()) {
            loadLayout.setVisibility(View.GONE);
        } else {
            loadLayout.setVisibility(View.VISIBLE);
            if (resId == R.drawable.loading) {
                loadProgress.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            } else {
                loadImage.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
                loadImage.setImageResource(resId);
            }
            loadText.setText(txt);
        }
    }

    private boolean hasData() {
        // A non-null slides list counts as data even when the adapter is empty. The result is
        // sticky: loaded stays true until finishRefresh resets it.
        if (adapter != null && (adapter.getCount() > 0 || slides != null)) {
            loaded = true;
        }
        return loaded;
    }


    /**
     * 保存 刷新 时间
     */
    private void saveRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System.currentTimeMillis());
        // Stored in seconds under the menuId key, the same unit reloadData compares against and
        // afterViewInit reads back.
        lastRefreshTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey(menuId, lastRefreshTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    /**
     * 取得新闻列表
     */

    private void applyEntity(PersonalEntity entity) {

        // Rebuilds the news rows and servicePos from the reply, then applies read marks before the
        // adapter sees the list.
        allNews = buildNewsList(entity);
        allNews = AppUtil.setReadedProperty(currentActivity, allNews);

        // Writes this reply's slides and news to the database on a worker thread, for
        // loadLocalCache to read back next time.
        saveSlidesAndNews(allNews, slides);
        // This runs before the service lists for this reply are rebuilt, so the adapter briefly
        // gets the previous pass's service lists. The service block below calls setData again in
        // the merge path.
        if (fetchedServices == null) {
            adapter.setData(currentActivity, allNews, listId, displayEntities, servicePos);
        } else {
            adapter.setData(currentActivity, allNews, listId, savedServices, servicePos);
        }


    }

    private void loadRemoteData() {
        // Only one request at a time; loading is set here and cleared in finishRefresh.
        if (!loading) {
            loading = true;
            ConsultRequestManager.getInstance().requestPersonalData(currentActivity, new ConsultApi.PersonalLoadCallback() {
                @Override
                public void onFailure(String errorSr) {
                    // On failure the refresh time is not saved, and the status panel shows the
                    // load_fail text if nothing is displayed.
                    finishRefresh(false);
                    showStateText(R.string.dataisfail, R.string.load_fail);
                }

                @Override
                public void onSuccess(PersonalEntity entity) {
                    finishRefresh(true);
                    if (entity != null) {
                        // A reply without a menu clears the list and the service row, and deletes
                        // the cached news and service rows through the cached lists.
                        if (entity.getMenu() == null) {
                            servicePos = -1;
                            adapter.setData(currentActivity, new ArrayList<NewItem>(), listId, displayEntities, servicePos);
                            saveCachedNews(newsItems, slidesItems);
                            saveCachedServices(fetchedServices, remainingServices);
                            showLoadStatus(currentActivity.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                        } else {
                            // The reply has content, so the loading or failure panel is hidden.
                            loadLayout.setVisibility(View.GONE);
                            // 精彩推荐
                            if (entity.getMenu().getSlides() == null) {
                                slideContainer.setVisibility(View.GONE);
                                slides = null;
                            } else {
                                slideStatus = entity.getMenu().getSlides().getStatus();
                                if (entity.getMenu().getSlides().getLists().size() == 0) {
                                    slideContainer.setVisibility(View.GONE);
                                    slides = null;
                                } else {
                                    slideContainer.setVisibility(View.VISIBLE);
                                    slides = entity.getMenu().getSlides().getLists();
                                    slideContainer.removeAllViews();
                                    slideContainer.addView(slideView);
                                    // "enable" turns on automatic rotation, with the interval
                                    // given in seconds and converted to milliseconds (for example
                                    // 5 becomes 5000). Any other status passes 0.
                                    if (slideStatus.equals("enable")) {
                                        slideView.setSlideData(slides, (long) entity.getMenu().getSlides().getInterval() * 1000);
                                    } else {
                                        slideView.setSlideData(slides, 0);
                                    }
                                }
                            }

                            applyEntity(entity);
                            // Without a service block, servicePos is forced to -1, which overrides
                            // the value buildNewsList computed, so adjustPosition stops shifting
                            // taps.
                            if (entity.getMenu().getService() == null || entity.getMenu().getService().getServices() == null) {
                                servicePos = -1;

                            } else {
                                if (entity.getMenu().getService().getServices().getRecommends() == null && entity.getMenu().getService().getServices() == null) {
                                    servicePos = -1;
                                } else {
                                    if (entity.getMenu().getService().getServices() != null) {
                                        recommendEntities = entity.getMenu().getService().getServices().getRecommends();
                                        serviceSource = entity.getMenu().getService().getServices().getService();
                                    }
                                    // The recommended count is also published in
                                    // AppConfig.RECOMMEND_SIZE for other screens.
                                    recommendCount = recommendEntities == null ? 0 : recommendEntities.size();
                                    AppConfig.RECOMMEND_SIZE = recommendCount;
                                    serviceNumber = entity.getMenu().getService().getNumber();
                                    // For example, a page count of 2 gives 16 slots, and
                                    // recommended entries count toward those 16.
                                    maxItems = serviceNumber * 8;
                                    int servicesize = serviceSource == null ? 0 : serviceSource.size();

                                    serviceEntities = new ArrayList<ServiceItemEntity>();
                                    for (int i = 0; i < servicesize; i++) {
                                        serviceEntities.add(toServiceItem(serviceSource.get(i)));
                                    }
                                    // Recommended entries come first, so topEntities is simply the
                                    // first recommendCount entries.
                                    combinedEntities.clear();
                                    if (recommendEntities != null) {
                                        combinedEntities.addAll(recommendEntities);
                                    }
                                    combinedEntities.addAll(serviceEntities);//拼接所有数据
                                    displayEntities.clear();
                                    topEntities.clear();
                                    middleEntities.clear();
                                    overflowEntities.clear();
                                    localDisplay.clear();
                                    recommendedItems.clear();

                                    for (int i = 0; i < recommendCount; i++) {
                                        topEntities.add(combinedEntities.get(i));
                                    }
                                    // The middle part fills the remaining slots up to maxItems, or
                                    // up to the end of the list when there are fewer entries than
                                    // slots.
                                    if (maxItems <= combinedEntities.size()) {
                                        for (int i = recommendCount; i < maxItems; i++) {
                                            middleEntities.add(combinedEntities.get(i));
                                        }

                                    } else {
                                        for (int i = recommendCount; i < combinedEntities.size(); i++) {
                                            middleEntities.add(combinedEntities.get(i));
                                        }
                                    }
                                    // Everything after top and middle overflows. For example, 3
                                    // recommended plus 20 services with 16 slots gives top 0–2,
                                    // middle 3–15 and overflow 16–22.
                                    for (int i = recommendCount + middleEntities.size(); i < combinedEntities.size(); i++) {
                                        overflowEntities.add(combinedEntities.get(i));
                                    }
                                    displayEntities.addAll(topEntities);
                                    displayEntities.addAll(middleEntities);
                                    // When the grid is full, the last display slot is dropped; in
                                    // the example, display holds 15 entries.
                                    if (maxItems <= combinedEntities.size()) {
                                        displayEntities.remove(displayEntities.size() - 1);
                                    }
                                    // With no cached selection, the server layout is saved as it
                                    // is: shown entries as flag 2 and overflow as flag 3.
                                    if (fetchedServices == null) {
                                        saveServiceItems(displayEntities, overflowEntities);
                                    } else {
                                        mergedServices.clear();

                                        // The merge starts from the cached rows, selected before
                                        // remaining, as serviceHandler added them.
                                        mergedServices.addAll(localServices);

                                        String prename = null;
                                        // A server entry whose name matches no cached row is
                                        // marked flag 3 and added as unselected. If localServices
                                        // is empty, the inner loop never runs, notFound stays
                                        // false and nothing is added.
                                        for (int i = 0; i < combinedEntities.size(); i++) {
                                            boolean notFound = false;
                                            String name = combinedEntities.get(i).getName();
                                            for (int j = 0; j < localServices.size(); j++) {
                                                prename = localServices.get(j).getName();
                                                if (name.equals(prename)) {
                                                    notFound = false;
                                                    break;
                                                } else {
                                                    notFound = true;
                                                }
                                            }
                                            if (notFound) {
                                                combinedEntities.get(i).setFlag(recommendFlag);
                                                mergedServices.add(combinedEntities.get(i));
                                            }
                                        }
                                        // A cached row whose name no longer appears in the server
                                        // list is removed from the merge. An empty combined list
                                        // leaves notFound false, so nothing is removed.
                                        for (int i = 0; i < localServices.size(); i++) {
                                            boolean notFound = false;
                                            String prename1 = localServices.get(i).getName();
                                            String name1 = null;
                                            for (int j = 0; j < combinedEntities.size(); j++) {
                                                name1 = combinedEntities.get(j).getName();
                                                if (prename1.equals(name1)) {
                                                    notFound = false;
                                                    break;
                                                } else {
                                                    notFound = true;
                                                }
                                            }
                                            if (notFound) {
                                                mergedServices.remove(localServices.get(i));
                                            }

                                        }
                                        // Entries with recommend 1 are taken out of the merged
                                        // list, so only topEntities shows them.
                                        for (int i = 0; i < mergedServices.size(); i++) {
                                            if (mergedServices.get(i).getRecommend() == 1) {
                                                recommendedItems.add(mergedServices.get(i));
                                            }
                                        }
                                        mergedAll.clear();
                                        mergedServices.removeAll(recommendedItems);
                                        mergedAll.addAll(topEntities);
                                        mergedAll.addAll(mergedServices);

                                        selectedList.clear();
                                        unselectedList.clear();

                                        // Rows with flag 2 after the top entries become the user's
                                        // selected list.
                                        for (int i = topEntities.size(); i < mergedAll.size(); i++) {//用户列表
                                            if (mergedAll.get(i).getFlag() == editFlag) {
                                                selectedList.add(mergedAll.get(i));
                                            }
                                        }
                                        // This scan starts after the top entries and the selected
                                        // count. That relies on flag-2 rows coming before flag-3
                                        // rows in mergedAll, as localServices puts fetchedServices
                                        // before remainingServices.
                                        for (int j = topEntities.size() + selectedList.size(); j < mergedAll.size(); j++) {
                                            if (mergedAll.get(j).getFlag() == recommendFlag) {
                                                unselectedList.add(mergedAll.get(j));
                                            }
                                        }

                                        localDisplay.addAll(topEntities);
                                        localDisplay.addAll(selectedList);


                                        String name2 = null;
                                        // Any merged entry whose name matches a top entry is
                                        // removed from localDisplay and unselectedList. This also
                                        // removes the top entries that were just added to
                                        // localDisplay, since each top entry matches its own name
                                        // in mergedAll.
                                        for (int i = 0; i < topEntities.size(); i++) {//过滤推荐
                                            name2 = topEntities.get(i).getName();
                                            for (int j = 0; j < mergedAll.size(); j++) {
                                                String tempName = mergedAll.get(j).getName();
                                                if (name2.equals(tempName)) {
                                                    localDisplay.remove(mergedAll.get(j));
                                                    unselectedList.remove(mergedAll.get(j));
                                                }
                                            }
                                        }
                                        // The top entries were removed from localDisplay above, so
                                        // they are put back in front here.
                                        savedServices.clear();
                                        savedServices.addAll(topEntities);
                                        savedServices.addAll(localDisplay);

                                        // When the cached page count differs from a non-zero
                                        // server count, the stored selection is replaced by the
                                        // server layout. Otherwise the merged selection is shown
                                        // and saved, with unselected entries as flag 3.
                                        if (remoteNumber != serviceNumber && serviceNumber != 0) {
                                            //在调该接口 服务列表更改
                                            adapter.setData(currentActivity, allNews, listId, displayEntities,
                                                    servicePos);
                                            saveServiceItems(displayEntities, overflowEntities);
                                        } else {
                                            adapter.setData(currentActivity, allNews, listId, savedServices,
                                                    servicePos);
                                            saveServiceItems(savedServices, unselectedList);
                                        }


                                    }
                                }
                            }
                        }
                    }
                }
            }, menuId);
        }
    }

    private List<NewItem> buildNewsList(PersonalEntity entity) {
        // Starts with servicePos 0; a service sort of 0, or no service block, means there is no
        // service row (-1).
        personalNewsItems = new ArrayList<PernalNewsItemslist>();
        allNews = new ArrayList<NewItem>();
        servicePos = 0;
        int servicesort = entity.getMenu().getService() == null ? 0 : entity.getMenu().getService().getSort();
        if (servicesort == 0) {
            servicePos = -1;
        }

        if (entity.getMenu().getLists() != null) {
            List<PersonalNewsList> specialList = entity.getMenu().getLists();
            for (int i = 0; i < specialList.size(); i++) {
                PersonalNewsList tagListEntity = specialList.get(i);
                String tag = tagListEntity.getPart_name();
                List<PernalNewsItemslist> newsItemLists = tagListEntity.getLists();
                // Each section starts with a row that has only a title (the part name), followed
                // by its items, so section titles take list positions.
                NewItem newItem = new NewItem();
                newItem.setTitle(tag);
                allNews.add(newItem);
                int listSort = tagListEntity.getSort();

                for (int j = 0; j < newsItemLists.size(); j++) {

                    allNews.add(toNewItem(newsItemLists.get(j)));
                    PernalNewsItemslist personal = newsItemLists.get(j);
                    // Each raw item is tagged with the menu id as it is collected into
                    // personalNewsItems.
                    personal.setPersonalnewsid(menuId);
                    personalNewsItems.add(personal);
                }


                // Each section sorted before the service row pushes it down by its items plus its
                // title row. For example, with service sort 3 and sections of sort 1 (4 items) and
                // sort 2 (2 items), servicePos is 5 + 3 = 8. Sections at or after that sort leave
                // it where it is.
                if (servicesort > listSort) {
                    servicePos = servicePos + newsItemLists.size() + 1;

                } else if (servicesort == 0) {
                    servicePos = -1;
                }

            }
        }
        // Returns the field it just filled; applyEntity assigns the same list back to allNews.
        return this.allNews;
    }

    /**
     * Copies the list item fields the news rows use; type is not set here, unlike toSlideItem.
     */
    private NewItem toNewItem(PernalNewsItemslist snEntity) {
        NewItem newItem = new NewItem();
        newItem.setContentid(snEntity.getContentid());
        newItem.setTitle(snEntity.getTitle());
        newItem.setAppid(snEntity.getAppid());
        newItem.setComments(snEntity.getComments());
        newItem.setSummary(snEntity.getSummary());
        newItem.setCreated(snEntity.getCreated());
        newItem.setThumb(snEntity.getThumb());
        newItem.setUrl(snEntity.getUrl());
        newItem.setPv(snEntity.getPv());
        newItem.setThumbs(snEntity.getThumbs());
        return newItem;
    }

    /**
     * Copies the slide fields, including type, so slides can sit in the same list as news rows in
     * openNews.
     */
    private NewItem toSlideItem(SpecialSlideEntity slideEntity) {
        NewItem newItem = new NewItem();
        newItem.setContentid(slideEntity.getContentid());
        newItem.setTitle(slideEntity.getTitle());
        newItem.setAppid(slideEntity.getAppid());
        newItem.setCreated(slideEntity.getCreated());
        newItem.setThumb(slideEntity.getThumb());
        newItem.setUrl(slideEntity.getUrl());
        newItem.setPv(slideEntity.getPv());
        newItem.setType(slideEntity.getType());
        return newItem;
    }

    /**
     * 下拉刷新监听
     */
    private class RefreshListener implements PullToRefreshBases.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            // Reads the saved service rows first; that worker thread then starts the network
            // request.
            loadPersonalService();
        }

        /**
         * Left empty because pull-up loading is disabled in initView.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {

        }
    }

    @Override
    public void onServiceClick(View v, int postion, ServiceItemEntity entity) {
        String name = entity.getName();
        String from = entity.getFrom();
        String local = entity.getLocal();
        if (entity != null) {
            // Entries with local "true" look up their "from" key in the service_list XML map to
            // get a class name.
            if ("true".equals(local)) {
                HashMap<String, String> map = loadServiceMap();
                String classname = map.get(from);
                if (classname != null) {
                    try {
                        // The class is instantiated to check its type. Activity types are started
                        // directly; any other class is opened inside PersonalToActivity with its
                        // name as an extra. Reflection errors are only printed, so the tap does
                        // nothing.
                        if (Class.forName(classname).newInstance() instanceof BaseActivity
                                || Class.forName(classname).newInstance() instanceof FragmentActivity) {
                            Intent intent = new Intent(getActivity(), Class.forName(classname));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PersonalToActivity.class);
                            intent.putExtra("local", local);
                            intent.putExtra("classname", classname);
                            getActivity().startActivity(intent);
                        }
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A local key missing from the XML map shows a failure toast.
                    ToastUtils.show(currentActivity, "请求数据失败");
                }
            } else {
                // Non-local services always open PersonalToActivity with the local, from and name
                // extras.
                Intent intent = new Intent(getActivity(), PersonalToActivity.class);
                intent.putExtra("local", local);
                intent.putExtra("from", from);
                intent.putExtra("name", name);
                getActivity().startActivity(intent);
            }


        }

    }

    @Override
    public void onMoreClick() {
        // Both branches send the same five extras (slot count, total entries, recommended count,
        // menu id, page count), only in a different order.
        Intent intent = new Intent(currentActivity, PersonalMoreActivity.class);
        if (fetchedServices != null) {
            intent.putExtra("size", maxItems);
            intent.putExtra("remomodsize", recommendCount);
            intent.putExtra("strCatID", menuId);
            intent.putExtra("pagesize", serviceNumber);
            intent.putExtra("totallist", combinedEntities.size());
            startActivity(intent);
        } else {
            intent.putExtra("size", maxItems);
            intent.putExtra("totallist", combinedEntities.size());
            intent.putExtra("remomodsize", recommendCount);
            intent.putExtra("strCatID", menuId);
            intent.putExtra("pagesize", serviceNumber);
            startActivity(intent);
        }

    }

    /**
     * Copies five fields; menu id, flag, page count and service position are filled in later by
     * saveServiceItems.
     */
    private ServiceItemEntity toServiceItem(SeEntity sentity) {
        ServiceItemEntity entity = new ServiceItemEntity();
        entity.setIco(sentity.getIco());
        entity.setName(sentity.getName());
        entity.setFrom(sentity.getFrom());
        entity.setRecommend(sentity.getRecommend());
        entity.setLocal(sentity.getLocal());
        return entity;
    }

    /**
     * 加载本地服务
     */
    public HashMap<String, String> loadServiceMap() {
        // The map is built again from res/xml/service_list on every call, which happens on each
        // local service tap.
        HashMap<String, String> map = new HashMap<String, String>();
        XmlResourceParser xrp = getResources().getXml(R.xml.service_list);
        try {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    // Maps attribute 0 to attribute 1 by position, so the attribute order in the
                    // XML matters. Any tag name ending in "service" matches.
                    if (xrp.getName().endsWith("service")) {
                        map.put(xrp.getAttributeValue(0), xrp.getAttributeValue(1));
                    }
                } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

                } else if (xrp.getEventType() == XmlResourceParser.TEXT) {

                }
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error, the map keeps the entries read so far and is still
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        xrp.close();
        return map;
    }


    private void loadPersonalService() {
        // Uses a one-shot HandlerThread so the two database queries run off the main thread; it
        // quits after its one message.
        HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Flag 2 rows are the shown services and flag 3 rows are the hidden ones, both for
                // this menu.
                List<ServiceItemEntity> editList = DatabaseHelper.getInstance(currentActivity).query(serviceDao, ServiceItemEntity.class, " personalservice",
                        " where menuid=? and flag=? ", new String[]{menuId.trim(), editFlagValue.trim()});
                List<ServiceItemEntity> remainList = DatabaseHelper.getInstance(currentActivity).query(serviceDao, ServiceItemEntity.class, "personalservice",
                        " where menuid =? and flag=?", new String[]{menuId.trim(), recommendFlagValue.trim()});
                // When both lists are empty nothing is posted, so fetchedServices keeps its
                // earlier value.
                if ((editList == null && remainList == null) || (editList.size() == 0 && remainList.size() == 0)) {

                } else {


                    PersonallocaSeviceEntity entity = new PersonallocaSeviceEntity(editList, remainList);
                    // The rows go to serviceHandler, bound to the looper of the thread that
                    // created the fragment.
                    serviceHandler.obtainMessage(1, entity).sendToTarget();

                }

                // The request is posted to the main looper after the cached rows were sent. When
                // the fragment was created on the main thread, both use the same queue in that
                // order, so fetchedServices is set before the reply's merge can run.
                Handler handler = new Handler(currentActivity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadRemoteData();
                    }
                });
                handlerThread.quit();

            }
        }.sendEmptyMessage(1);
    }

    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                PersonallocaSeviceEntity entity = (PersonallocaSeviceEntity) msg.obj;

                // Rows from one saveServiceItems call all share the same page count and position,
                // so keeping the last row's values is enough.
                fetchedServices = entity.getGetservice();
                remainingServices = entity.getGetremaservice();
                localServices.clear();
                if (fetchedServices != null) {
                    for (int i = 0; i < fetchedServices.size(); i++) {
                        remoteNumber = fetchedServices.get(i).getNumber();
                        servicePosition = fetchedServices.get(i).getServicepos();
                    }
                    // Selected rows are added before remaining rows; the selection split in the
                    // merge relies on this order.
                    localServices.addAll(fetchedServices);
                }
                if (remainingServices != null) {
                    localServices.addAll(remainingServices);
                }
            }
        }
    };

    private Handler newsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                final PersonalnewsDealEntity entity = (PersonalnewsDealEntity) msg.obj;
                // A message with no object (an empty cache) is ignored; a cache with no slides
                // hides the carousel.
                if (entity.getSlidesItem() == null) {
                    slideContainer.setVisibility(View.GONE);
                } else {
                    slideContainer.removeAllViews();
                    slideContainer.addView(slideView);
                    slidesItems = entity.getSlidesItem();
                    // Setting slides here lets openNews and hasData treat the cached slides like
                    // fresh ones.
                    slides = slidesItems;
                    // Cached slides are shown with interval 0, whatever status the server last
                    // sent.
                    slideView.setSlideData(entity.getSlidesItem(), 0);
                }
                if (entity.getNewsItem() != null && entity.getNewsItem().size() > 0) {
                    newsItems = entity.getNewsItem();
                    // Read marks are applied, and allNews is set so taps work before the network
                    // reply arrives.
                    newsItems = AppUtil.setReadedProperty(currentActivity, newsItems);
                    allNews = newsItems;
                    // savedServices may still be empty here; the reply fills it during the merge.
                    adapter.setData(currentActivity, newsItems, listId, savedServices, servicePos);
                }

            }
        }
    };

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false leaves the fling unhandled by this fragment.
        return false;
    }

    private void saveSlidesAndNews(final List<NewItem> newsItem, final List<SpecialSlideEntity> slidesItem) {
        // Writes on a one-shot worker thread. The setters also change the same slide and news
        // objects the adapter holds.
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The first slide, tagged with the menu id, is passed to delete before any insert.
                // Every inserted slide gets the same tag, which loadLocalCache queries by
                // specialid.
                if (slidesItem != null && slidesItem.size() > 0) {
                    slidesItem.get(0).setSpecialid(menuId);
                    DatabaseHelper.getInstance(currentActivity).delete(slideDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SpecialSlideEntity slideItem = slidesItem.get(i);
                        slideItem.setSpecialid(menuId);
                        DatabaseHelper.getInstance(currentActivity).insert(slideDao, slideItem);
                    }
                }
                // Section title rows are part of the list, so they are stored and read back with
                // the news items.
                if (newsItem != null) {
                    if (newsItem.size() > 0) {
                        newsItem.get(0).setPersonalid(menuId);
                        DatabaseHelper.getInstance(currentActivity).delete(newsDao, newsItem.get(0));
                    }
                    for (int i = 0; i < newsItem.size(); i++) {
                        NewItem newItem = newsItem.get(i);
                        newItem.setPersonalid(menuId);
                        // Thumbnail URLs are joined with "$" into one string; for example [a, b,
                        // c] becomes "a$b$c".
                        if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                sb.append(newItem.getThumbs().get(j));
                                if (j != newItem.getThumbs().size() - 1) {
                                    sb.append("$");
                                }
                            }
                            newItem.setImages(sb.toString());
                        }
                        DatabaseHelper.getInstance(currentActivity).insert(newsDao, newItem);
                    }
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * listdata is saved as flag 2 and rematdata as flag 3. Each row gets this menu's id, page
     * count and service position as they are at the moment the worker runs.
     */
    private void saveServiceItems(final List<ServiceItemEntity> listdata, final List<ServiceItemEntity> rematdata) {
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listdata != null && listdata.size() > 0) {
                    // The delete is given only the first shown row, ahead of all inserts; the
                    // hidden rows are only inserted.
                    listdata.get(0).setMenuid(Integer.parseInt(menuId));
                    DatabaseHelper.getInstance(currentActivity).delete(serviceDao, listdata.get(0));

                    for (int i = 0; i < listdata.size(); i++) {
                        ServiceItemEntity rentity = listdata.get(i);
                        rentity.setMenuid(Integer.parseInt(menuId));
                        rentity.setFlag(editFlag);
                        rentity.setNumber(serviceNumber);
                        rentity.setServicepos(servicePos);
                        DatabaseHelper.getInstance(currentActivity).insert(serviceDao, rentity);
                    }
                }

                if (rematdata != null && rematdata.size() > 0) {
                    rematdata.get(0).setMenuid(Integer.parseInt(menuId));
                    for (int j = 0; j < rematdata.size(); j++) {
                        ServiceItemEntity rentity = rematdata.get(j);
                        rentity.setMenuid(Integer.parseInt(menuId));
                        rentity.setFlag(recommendFlag);
                        rentity.setNumber(serviceNumber);
                        rentity.setServicepos(servicePos);
                        DatabaseHelper.getInstance(currentActivity).insert(serviceDao, rentity);
                    }
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    private void loadLocalCache() {
        // Shows the spinner unless the list already has data; newsHandler replaces it with cached
        // content.
        showLoadStatus(currentActivity.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Slides are looked up by specialid and news by personalid, the tags
                // saveSlidesAndNews writes.
                List<SpecialSlideEntity> slidesItem = DatabaseHelper.getInstance(currentActivity)
                        .query(slideDao, SpecialSlideEntity.class, "specialslides", " where specialid=?", new String[]{menuId.trim()});
                List<NewItem> newsItem = DatabaseHelper.getInstance(currentActivity).query(newsDao, NewItem.class, "news", " where personalid=?", new String[]{menuId.trim()});
                PersonalnewsDealEntity entity = new PersonalnewsDealEntity(newsItem, slidesItem);
                // When the cache holds nothing usable, an empty message is sent, which newsHandler
                // ignores.
                if (entity == null || !entity.isState()) {
                    newsHandler.sendEmptyMessage(1);
                    handlerThread.quit();
                    return;
                }
                newsHandler.obtainMessage(1, entity).sendToTarget();
                handlerThread.quit();

            }
        }.sendEmptyMessage(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in afterViewInit, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this by its method name on the main thread; the "update_personal_service"
     * string reloads the saved services and then the network data.
     */
    public void onEventMainThread(String string) {
        if ("update_personal_service".equals(string)) {
            loadPersonalService();
        }
    }

    /**
     * Only deletes, using the first slide and the first news row tagged with the menu id; it
     * inserts nothing. Null or empty lists skip their delete.
     */
    private void saveCachedNews(final List<NewItem> newsItem, final List<SpecialSlideEntity> slidesItem) {
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null && slidesItem.size() > 0) {
                    slidesItem.get(0).setSpecialid(menuId);
                    DatabaseHelper.getInstance(currentActivity).delete(slideDao, slidesItem.get(0));
                }
                if (newsItem != null && newsItem.size() > 0) {
                    newsItem.get(0).setPersonalid(menuId);
                    DatabaseHelper.getInstance(currentActivity).delete(newsDao, newsItem.get(0));
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }

    /**
     * Passes the first shown row and the first hidden row, each tagged with the menu id, to
     * delete; nothing is inserted.
     */
    private void saveCachedServices(final List<ServiceItemEntity> listdata, final List<ServiceItemEntity> rematdata) {
        HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listdata != null && listdata.size() > 0) {
                    listdata.get(0).setMenuid(Integer.parseInt(menuId));
                    DatabaseHelper.getInstance(currentActivity).delete(serviceDao, listdata.get(0));
                }

                if (rematdata != null && rematdata.size() > 0) {
                    rematdata.get(0).setMenuid(Integer.parseInt(menuId));
                    DatabaseHelper.getInstance(currentActivity).delete(serviceDao, rematdata.get(0));
                }
                handlerThread.quit();
            }
        }.sendEmptyMessage(1);
    }
}
