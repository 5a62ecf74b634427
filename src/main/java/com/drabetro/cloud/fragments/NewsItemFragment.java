/*
 * Shows the news list for one menu entry, with a slide header above it. Cached slides and news for
 * the menu are first read from the local database on a background thread and handed to uiHandler
 * on the UI thread. A network refresh then runs once more than 300 seconds have passed since the
 * last successful load, or when no load has been recorded. The first page replaces the list and is
 * written back to the database. Later pages are appended after duplicates are removed. The page
 * counters and the isLoading, isDataLoaded and hasLoadedMore flags decide which page a pull-up
 * requests and whether the empty-state overlay is shown.
 */
package com.drabetro.cloud.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AudioHelper;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.database.BrokeRecordUtil;
import com.drabetro.cloud.database.DatabaseHelper;
import com.drabetro.cloud.database.EntityDao;
import com.drabetro.cloud.entities.LocalDealEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.listener.ItemReadEvent;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, ChildViewPager.OnSingleTouchListener {

    private PullToRefreshListView pullListView;
    private ListView listView;
    private NewsListAdapter newsAdapter;
    private Context context;
    private EntityDao<NewItem> newsDao;
    private EntityDao<SlideNewItem> slideDao;
    private RelativeLayout newsListLayout;
    private ImageView loadMoreImage;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private com.loopj.android.http.RequestHandle firstPageRequest;
    private com.loopj.android.http.RequestHandle nextPageRequest;
    private MenuChildEntity menuChildEntity;

    /**
     * Set when content is known to be shown or a network refresh is under way, and cleared by
     * finishRefresh. While it is true, hasContent reports true and the empty-state overlay stays
     * hidden.
     */
    private boolean isDataLoaded;
    /**
     * True after cached news came from the database. It lets a pull-up fetch the next page without
     * checking totalPages, which only a network response sets.
     */
    private boolean hasLoadedMore;
    /**
     * Guards both request methods, so only one page request can be in flight at a time.
     */
    private boolean isLoading;
    private String menuId;
    /**
     * The next page to request, starting at 1. updatePaging advances it, and the cache handler
     * also advances it when the cache already holds a full page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The page index to restore in showLoadError when a request fails.
     */
    private int savedPageIndex = 1;
    private int totalPages;
    private int listId;
    /**
     * Time of the last successful load in epoch seconds, persisted under the menuId key. Zero
     * means never loaded and forces a refresh.
     */
    private long lastUpdateTime = 0;
    private SlideNewsView slideView = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newsitem;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // currentActivity comes from BaseFragment and is used as the context for the DAOs,
        // preferences and toasts.
        context = currentActivity;
        newsDao = new EntityDao<NewItem>(context);
        slideDao = new EntityDao<SlideNewItem>(context);
        menuChildEntity = (MenuChildEntity) getArguments().getSerializable("entity");
        // menuId is the key for both the saved update time and the database rows.
        menuId = String.valueOf(menuChildEntity.getMenuid());
        listId = menuChildEntity.getListid();
    }

    @Override
    protected void afterViewInit() {
        EventBus.getDefault().register(this);
        // The cache is read only into an empty adapter, so data already on screen is not appended
        // a second time.
        if (newsAdapter.getCount() == 0) {
            loadNewsFromDb();
        }
        lastUpdateTime = XmlUtils.getInstance(context)
                .getKeyLongValue(menuId, 0L);
        if (pullListView != null) {
            String label = TimerUtils
                    .formatFreshDateTime(lastUpdateTime * 1000);
            pullListView.setLastUpdatedLabel(label);
        }
        reloadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // Zeroing the update time makes reloadData's age check pass, so the user can retry
                // from the empty state.
                lastUpdateTime = 0;
                showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                reloadData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View view) {
        pullListView = findView(R.id.newslistview);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        listView = pullListView.getRefreshableView();
        pullListView.setOnRefreshListener(new RefreshListener());
        pullListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        slideView = new SlideNewsView(context, false);
        slideView.addHeaderTo(listView);
        slideView.setSingleTouchListener(this);
        newsAdapter = new NewsListAdapter(context, new ArrayList<NewItem>(), listId);
        listView.setSelector(new BitmapDrawable());
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        newsListLayout = findView(R.id.newslistrela);
        loadMoreImage = findView(R.id.add_load_image);
        loadMoreImage.setOnClickListener(this);
        loadMoreProgress = findView(R.id.add_load_progress);
        loadMoreText = findView(R.id.add_load_text);
        loadMoreText.setText(getString(R.string.pushmsg_center_load_more_ongoing_text));
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Example: a last update at 1000 s and a current time of 1200 s gives an age of 200, which
        // is not over 300, so no refresh starts. isDataLoaded is set first so the cache handler
        // does not show "no data" while the refresh runs.
        if (pullListView != null &&
                ((System.currentTimeMillis() / 1000 - lastUpdateTime) > 300 ||
                        lastUpdateTime == 0)) {
            isDataLoaded = true;
            pullListView.doPullRefreshing(true, 50);
        }
    }

    private void requestFirstPage() {
        if (isLoading) {
            return;
        }
        // Page 1 is always requested here, so a pull-down discards any deeper paging.
        pageIndex = 1;
        isLoading = true;
        firstPageRequest = ConsultRequestManager.getInstance().requestMenuList(context, menuId,
                pageIndex, pageSize,
                menuChildEntity, new ConsultApi.MenuListCallback() {

                    @Override
                    public void onFailure(String errorSr) {
                        finishRefresh(false);
                        showLoadError(R.string.load_fail, R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(MenuListEntity entity) {
                        finishRefresh(true);
                        // The network page replaces the cached list, so later pull-ups go back to
                        // honouring totalPages.
                        if (hasLoadedMore) {
                            hasLoadedMore = false;
                        }
                        if (entity != null) {
                            refreshNews(entity);
                            updatePaging(entity);
                        }
                        // Shows the "no data" overlay only when the list and the slides are both
                        // still empty, because showLoadState hides the overlay whenever hasContent
                        // is true.
                        showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                    }
                });
    }

    private void requestNextPage() {
        if (isLoading)
            return;
        isLoading = true;
        // pageIndex already points past the last loaded page, because updatePaging or the cache
        // handler advanced it.
        nextPageRequest = ConsultRequestManager.getInstance().requestMenuList(context,
                menuId, pageIndex,
                pageSize, menuChildEntity, new ConsultApi.MenuListCallback() {

                    @Override
                    public void onFailure(String errorSr) {
                        finishRefresh(false);
                        showLoadError(R.string.dataisfail, R.string.load_fail);
                    }

                    @Override
                    public void onSuccess(MenuListEntity entity) {
                        finishRefresh(true);
                        if (hasLoadedMore) {
                            hasLoadedMore = false;
                        }
                        if (entity != null) {
                            // Appended pages are never saved to the database. Only the first page
                            // is cached.
                            appendNews(entity);
                            updatePaging(entity);
                        }
                        showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Marks the tapped row as read before the detail screen opens.
        BrokeRecordUtil.markViewRead(currentActivity, view);
        openNewsDetail(currentActivity, true, position);
    }

    /**
     * Slides and news are combined into one list, slides first, so the detail screen can page
     * through both. The position is converted into an index in that combined list.
     */
    private void openNewsDetail(Context context, boolean isClickedListView, int position) {
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            NewsItemEntity newsItemEntity = new NewsItemEntity();
            List<NewItem> list = new ArrayList<NewItem>();
            List<NewItem> dataList = newsAdapter.getList();
            if (slideView.getSlideEntity() != null && slideView.getSlideEntity().getLists() != null) {
                List<NewItem> slideList = new ArrayList<NewItem>();
                for (SlideNewItem slideNewItem : slideView.getSlideEntity().getLists()) {
                    slideList.add(ActivityUtils.slideNewItemToNewItem(slideNewItem));
                }
                if (isClickedListView) {
                    // The list header is at position 0, so position - 1 is the index within the
                    // news. Example: with 3 slides, tapping list position 1 gives 1 - 1 + 3 = 3,
                    // which is the first news item in the combined list.
                    position = position - 1 + slideList.size();
                }
                list.addAll(slideList);
            } else {
                // With no slides, only the header offset is removed.
                position--;
            }
            list.addAll(dataList);
            newsItemEntity.setPosition(position);
            newsItemEntity.setLists(list);
            // The same entity goes both to AudioHelper and to the detail screen's bundle.
            AudioHelper.getInstance().setNewItemEntity(newsItemEntity);
            NewItem entity = list.get(position);
            int modeID = entity.getAppid();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entity", newsItemEntity);
            ActivityUtils.startNewsDetailActivity(this.context, modeID, new Intent(), bundle, entity, true);
        } else {
            ToastUtils.show(this.context, this.context.getString(R.string.nonet));
        }
    }

    private class RefreshListener implements PullToRefreshBases.IXListViewListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
            if (getActivity() == null) {
                return;
            }
            requestFirstPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            // A pageIndex above 1 means at least one page is already in the list.
            if (pageIndex > 1) {
                if (hasLoadedMore) {
                    requestNextPage();
                } else {
                    // pageIndex - 1 is the number of pages loaded. Example: total 45 gives
                    // totalPages 3, and after page 1 pageIndex is 2, so 1 < 3 and page 2 is
                    // requested.
                    if (pageIndex - 1 < totalPages) {
                        requestNextPage();
                    } else {
                        //没有更多数据
                        isLoading = false;
                        pullListView.onPullDownRefreshComplete();
                        pullListView.onPullUpRefreshComplete();
                        pullListView.setHasMoreData(false);
                    }
                }
            } else {
                if (getActivity() == null) {
                    return;
                }
                // If nothing has been loaded yet, a pull-up loads the first page instead.
                requestFirstPage();
            }
        }
    }

    private void finishRefresh(boolean isSetTime) {
        isLoading = false;
        // Clearing isDataLoaded makes hasContent decide from the adapter and the slides again.
        isDataLoaded = false;
        pullListView.onPullDownRefreshComplete();
        pullListView.onPullUpRefreshComplete();
        if (isSetTime) {
            // Only successful loads record a new update time.
            saveUpdateTime();
        }
    }

    private void showLoadError(int showTextId, int stateId) {
        ToastUtils.show(context, context.getString(showTextId));
        showLoadState(context.getString(stateId), R.drawable.comment_nodata);
        // Restores the last good page index so that the failed page is requested again. When the
        // index came from the cache, it is left as it is.
        if (!hasLoadedMore) {
            pageIndex = savedPageIndex;
        }
    }

    private void updatePaging(MenuListEntity entity) {
        // The page counter and total are updated only when the server reports another page.
        if (entity.getList().isNextpage()) {
            pageIndex++;
            savedPageIndex = pageIndex;
            // The page count is the item total divided by pageSize, rounded up. Example: 45 / 20
            // gives 2 remainder 5, so 3 pages, while 40 gives exactly 2.
            totalPages = entity.getList().getTotal() % pageSize == 0 ? (entity
                    .getList().getTotal() / pageSize) : (entity.getList()
                    .getTotal() / pageSize) + 1;
        } else {
            pullListView.setHasMoreData(false);
        }
    }

    private void appendNews(MenuListEntity entity) {
        if (entity.getList() != null) {
            if (entity.getList().getLists() != null) {
                List<NewItem> mNewItemList = entity.getList().getLists();
                // Removes items whose contentid is already in the adapter, which can happen when
                // new items shift later pages.
                removeDuplicateNews(mNewItemList);
                // Sets each item's read flag before it is shown.
                mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                newsAdapter.appendData(mNewItemList);
            }
        }
    }

    private void refreshNews(MenuListEntity entity) {
        SlideNewsEntity slide = entity.getSlide();
        List<SlideNewItem> slideList = null;
        if (slide != null) {
            if (slide.getLists() != null) {
                slideList = slide.getLists();
                // Walks backward so that removing a null does not skip the element that shifts
                // into its place.
                for (int i = slideList.size() - 1; i >= 0; i--) {
                    if (slideList.get(i) == null) {
                        slideList.remove(i);
                    }
                }
                // qtime is in seconds, and the interval is set in milliseconds. Example: 3.5 gives
                // 3500.
                slideView.setScrollInterval((long) (slide.getQtime() * 1000.0F));
                slideView.setSlideData(listView, slide);
            } else {
                slideView.setSlideData(listView, null);
            }
        } else {
            slideView.setSlideData(listView, null);
        }
        if (entity.getList() != null) {
            if (entity.getList().getLists() != null) {
                // The list is cleared only once a response arrives, so the old items stay visible
                // until then.
                newsAdapter.clearData();
                List<NewItem> mNewItemList = entity.getList().getLists();
                mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                newsAdapter.appendData(mNewItemList);
            } else {
                newsAdapter.clearData();
            }
        } else {
            newsAdapter.clearData();
        }
        // Copies the slide-level qtime onto each item so the cached rows keep it. The cache
        // handler reads it back from the first item.
        if (entity.getSlide() != null && slideList != null) {
            for (int i = 0; i < slideList.size(); i++) {
                SlideNewItem item = slideList.get(i);
                item.setQtime(slide.getQtime());
                slideList.set(i, item);
            }
        }
        // Passes a null news list when the response has none, which makes saveNewsToDb delete the
        // menu's cached rows.
        saveNewsToDb(entity.getList() == null ? null : entity.getList().getLists(), slideList);
    }

    /**
     * The incoming list is changed in place. The loop runs backward so removals keep the remaining
     * indices valid, and each item is compared against every row already in the adapter.
     */
    private void removeDuplicateNews(List<NewItem> mNewItemList) {
        List<NewItem> list = newsAdapter.getList();
        for (int i = mNewItemList.size() - 1; i >= 0; i--) {
            for (int j = list.size() - 1; j >= 0; j--) {
                if (list.get(j).getContentid()
                        .equals(mNewItemList.get(i).getContentid())) {
                    mNewItemList.remove(i);
                    break;
                }
            }
        }
    }

    private void saveUpdateTime() {
        String label = TimerUtils.formatFreshDateTime(System
                .currentTimeMillis());
        // Stored in seconds under menuId, which is the same key afterViewInit reads back.
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey(menuId, lastUpdateTime);
        pullListView.setLastUpdatedLabel(label);
    }

    @Override
    public void onSingleTouch(int position) {
        // The slide view gives the slide's index, which already indexes the start of the combined
        // list, so no header offset is applied.
        openNewsDetail(currentActivity, false, position);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                boolean hasCachedItems = false;
                LocalDealEntity entity = (LocalDealEntity) msg.obj;
                if (entity.getSlidesItem() != null) {
                    if (slideView != null) {
                        SlideNewsEntity slideEntity = new SlideNewsEntity();
                        slideEntity.setLists(entity.getSlidesItem());
                        slideView.setSlideData(listView, slideEntity);
                        if (slideEntity.getLists() != null) {
                            // The slide interval is restored from the qtime that refreshNews
                            // stored on each cached slide.
                            slideView.setScrollInterval((long) (slideEntity.getLists().get(0).getQtime() * 1000.0F));
                        }
                        hasCachedItems = true;
                    }
                } else {
                    if (slideView != null) {
                        slideView.setSlideData(listView, null);
                    }
                }
                if (entity.getNewsItem() != null && entity.getNewsItem().size() > 0) {
                    List<NewItem> mNewItemList = entity.getNewsItem();
                    mNewItemList = AppUtil.setReadedProperty(context, mNewItemList);
                    newsAdapter.appendData(mNewItemList);
                    // A full cached page counts as page 1, so the next pull-up requests page 2.
                    // Example: with pageSize 20, 20 cached items raise pageIndex from 1 to 2.
                    if (mNewItemList.size() >= pageSize) {
                        pageIndex++;
                    }
                    hasLoadedMore = true;
                    hasCachedItems = true;
                }
                if (hasCachedItems)
                    showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
                else if (!isDataLoaded)
                    showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            } else {
                showLoadState(context.getString(R.string.load_fail_null), R.drawable.comment_nodata);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels both page requests so that no callback runs after the fragment is destroyed.
        cancleApiRequest(context, firstPageRequest);
        cancleApiRequest(context, nextPageRequest);
        // Resets the loading flag and closes both refresh indicators so that nothing stays in
        // progress.
        isLoading = false;
        if (pullListView != null) {
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
        }
    }

    /**
     * Runs the database work on a one-off background thread, which quits once the single message
     * is handled. A null or empty list clears that menu's rows. A non-empty list deletes that
     * menu's old rows and then inserts the new ones.
     */
    private void saveNewsToDb(final List<NewItem> newsItem, final List<SlideNewItem> slidesItem) {
        final HandlerThread handlerThread = new HandlerThread("save");
        handlerThread.start();
        @SuppressLint("HandlerLeak")
        Handler insertHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (slidesItem != null && slidesItem.size() > 0) {
                    // The first item, with its menu id set, selects which existing rows
                    // deleteByMenu removes before the new rows are inserted.
                    slidesItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DatabaseHelper.getInstance(context).deleteByMenu(slideDao, slidesItem.get(0));
                    for (int i = 0; i < slidesItem.size(); i++) {
                        SlideNewItem slideItem = slidesItem.get(i);
                        slideItem.setMenuID(Integer.valueOf(menuId));
                        DatabaseHelper.getInstance(context).insert(slideDao, slideItem);
                    }
                } else {
                    DatabaseHelper.getInstance(context).delete(slideDao, SlideNewItem.class, "menuID=?", new String[]{
                            menuId.trim()
                    });
                }
                if (newsItem != null && newsItem.size() > 0) {
                    newsItem.get(0).setMenuID(Integer.parseInt(menuId));
                    DatabaseHelper.getInstance(context).deleteByMenu(newsDao, newsItem.get(0));
                    for (int i = 0; i < newsItem.size(); i++) {
                        NewItem newItem = newsItem.get(i);
                        newItem.setMenuID(Integer.valueOf(menuId));
                        if (newItem.getThumbs() != null && newItem.getThumbs().size() > 0) {
                            // Joins the thumbnail list into one string with "$" between entries.
                            // Example: ["a","b"] becomes "a$b".
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < newItem.getThumbs().size(); j++) {
                                sb.append(newItem.getThumbs().get(j));
                                if (j != newItem.getThumbs().size() - 1)
                                    sb.append("$");
                            }
                            newItem.setImages(sb.toString());
                        }
                        DatabaseHelper.getInstance(context).insert(newsDao, newItem);
                    }
                } else {
                    DatabaseHelper.getInstance(context).delete(newsDao, NewItem.class, "menuID=?", new String[]{
                            menuId.trim()
                    });
                }
                // Quits the looper after the single message, which ends the background thread.
                handlerThread.quit();
            }
        };
        insertHandler.sendEmptyMessage(1);
    }

    private void loadNewsFromDb() {
        showLoadState(context.getString(R.string.pushmsg_center_load_more_ongoing_text), R.drawable.loading);
        // A fresh thread is started for each call, and it quits after posting its result.
        final HandlerThread handlerThread = new HandlerThread("query");
        handlerThread.start();
        @SuppressLint("HandlerLeak")
        Handler queryHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both tables are filtered by the trimmed menuId, which matches the key that
                // saveNewsToDb writes.
                List<SlideNewItem> slidesItem = DatabaseHelper.getInstance(context).query(slideDao, SlideNewItem.class, "slides", " where menuID=?", new String[]{menuId.trim()});
                List<NewItem> newsItem = DatabaseHelper.getInstance(context).query(newsDao, NewItem.class, "news", " where menuID=?", new String[]{menuId.trim()});
                LocalDealEntity entity = new LocalDealEntity(slidesItem, newsItem);
                // On an invalid result this sends only an empty message, which shows "no data".
                if (entity == null || !entity.isState()) {
                    uiHandler.sendEmptyMessage(1);
                    handlerThread.quit();
                    return;
                }
                // Passes the cached rows to uiHandler for display.
                uiHandler.obtainMessage(1, entity).sendToTarget();
                handlerThread.quit();
            }
        };
        queryHandler.sendEmptyMessage(1);
    }

    private void showLoadState(String txt, int resId) {
        // The overlay is hidden whenever the list or the slide header has something to show.
        if (hasContent()) {
            newsListLayout.setVisibility(View.GONE);
        } else {
            newsListLayout.setVisibility(View.VISIBLE);
            // The loading drawable id selects the progress spinner. Any other id is shown as a
            // static image.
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

    private boolean hasContent() {
        // Once content is seen, isDataLoaded stays true until finishRefresh clears it.
        if (newsAdapter != null && (newsAdapter.getCount() > 0 || slideView.getSlideCount())) {
            isDataLoaded = true;
        }
        return isDataLoaded;
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. event.position
     * indexes the adapter's list directly, with no header offset.
     */
    public void onEventMainThread(ItemReadEvent event) {
        CmsCloudApplication app = (CmsCloudApplication) context.getApplicationContext();
        NewItem item = newsAdapter.getList().get(event.position);
        // The item is saved and flagged as read only if its contentid is not already in the app's
        // read set.
        if (!app.getAllReadStrings().contains(item.getContentid())) {
            BrokeRecordUtil.saveReadItem(context, new NewReadedItem(item.getContentid(), 1));
            item.setIsReaded(1);
            newsAdapter.notifyDataSetChanged();
        }
    }

}
