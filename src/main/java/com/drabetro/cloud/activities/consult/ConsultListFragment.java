/*
 * Shows a paginated, pull-to-refresh list of consult entries, optionally topped by a slide header
 * whose taps open other screens. initData reads the list type and area id from the "menuItem"
 * argument. afterViewInit wires the list, adds the slide header when the list type is 1, shows the
 * loading overlay, restores the last refresh time and asks the list to start a pull-down refresh.
 * Pull-down and the retry tap reload page 1 through loadData, which replaces the list and slides;
 * pull-up appends the page held in currentPage. Each response runs finishLoading, which clears the
 * isLoading guard, ends both refresh indicators and saves the refresh time.
 */
package com.drabetro.cloud.activities.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.FindNewsContainersActivity;
import com.drabetro.cloud.activities.ServerActivity;
import com.drabetro.cloud.adapters.ConsultAnswerAdapter;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.database.BrokeRecordUtil;
import com.drabetro.cloud.entities.ConsultSlideNewItem;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.views.ChildViewPager;
import com.drabetro.cloud.views.SlideNewsView;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.AppUtil;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.TimerUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshBases;
import com.cytero.librarys.views.refresh.PullToRefreshListView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Acts as its own list-item, slide-tap and refresh listener, and also as the click listener for
 * the retry image.
 */
public class ConsultListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,
        ChildViewPager.OnSingleTouchListener,
        PullToRefreshBases.OnRefreshListener<ListView> {
    /**
     * Stays null until a first-page response carries flash items; onSingleTouch indexes into it.
     */
    private List<ConsultSlideNewItem> slideItems;
    private RelativeLayout loadingLayout;
    private TextView loadText;
    private ImageView loadImage;
    private ProgressBar loadProgress;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private SlideNewsView slideNewsView;
    /**
     * Read once from the menu argument; 1 adds the slide header, and it is also sent with every
     * list request.
     */
    private int listType;
    private MenuChildEntity menuEntity;
    private int areaId;
    /**
     * Next page to request, stored as the loaded page plus one; 0 until a page with data arrives,
     * which makes pull-up fall back to page 1.
     */
    private int currentPage;
    /**
     * Set only from first-page responses, so appended pages do not change it.
     */
    private boolean hasNextPage;
    /**
     * Kept in seconds, unlike the milliseconds the label formatter takes.
     */
    private long lastUpdateTime = 0;
    /**
     * Guards loadData so only one request runs at a time; cleared in finishLoading and in the
     * no-more-data branch of pull-up.
     */
    private boolean isLoading = false;
    private ConsultAnswerAdapter adapter;
    private List<NewBrokeItem> dataList = new ArrayList<>();
    private boolean isFirstConsult;

    @Override
    protected int getLayoutId() {
        return R.layout.consult_listview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the argument is absent, listType and areaId stay 0, so no slide header is added.
        menuEntity = (MenuChildEntity) getArguments().getSerializable("menuItem");
        if (menuEntity != null) {
            listType = menuEntity.getList_type();
            areaId = menuEntity.getAreaid();
        }
    }

    @Override
    protected void initView(View view) {
        loadingLayout = findView(R.id.news_content_BigImageView);
        loadImage = findView(R.id.add_load_image);
        loadImage.setOnClickListener(this);
        loadText = findView(R.id.add_load_text);
        loadProgress = findView(R.id.add_load_progress);
        // Hidden here, then shown by showLoadState and hidden again once a first page with data
        // arrives.
        loadingLayout.setVisibility(View.GONE);
        refreshListView = findView(R.id.searchnews_listview);
    }

    @Override
    protected void afterViewInit() {
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setOnRefreshListener(this);
        adapter = new ConsultAnswerAdapter(currentActivity, dataList, true);
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        slideNewsView = new SlideNewsView(currentActivity, true);
        slideNewsView.setSingleTouchListener(this);
        // Adds the slide header only to a list that has no header yet, so it is never stacked
        // twice.
        if (listView.getHeaderViewsCount() == 0) {
            //是否上滑图
            if (listType == 1) {
                slideNewsView.addHeaderTo(listView);
            }
        }
        listView.setAdapter(adapter);
        // The spinner state stays visible until the first successful page hides it.
        showLoadState(R.drawable.loading, R.string.loading);
        lastUpdateTime = XmlUtils.getInstance(currentActivity).getKeyLongValue("MYCONSULT", 0L);
        if (refreshListView != null) {
            // The saved value is in seconds, so it is scaled to milliseconds; 120 stored gives
            // 120000.
            String text = TimerUtils.formatFreshDateTime(lastUpdateTime * 1000);
            refreshListView.setLastUpdatedLabel(text);
        }
        refreshListView.doPullRefreshing(true, 50);
    }

    /**
     * Only the retry image is registered here; it is visible only in failure or empty states,
     * since the loading state hides it behind the spinner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_load_image:
                // updateRefreshTime overwrites this again once the request finishes.
                lastUpdateTime = 0;
                if (!isLoading) {
                    showLoadState(R.drawable.loading, R.string.loading);
                    loadData(true, 1);
                }
                break;
        }
    }

    private void loadData(final boolean isFirst, final int page) {
        // A call made while a request is running is dropped, not queued.
        if (!isLoading) {
            isLoading = true;
            // Requests 15 entries for the given page, filtered by the menu's list type and area
            // id.
            ConsultRequestManager.getInstance().requestConsultList(currentActivity, listType, 15, page, areaId, new ConsultApi.ConsultDataCallback() {

                @Override
                public void onFailure(String errorSr) {
                    // Passes null so the has-more flag is left as it was, while the refresh time
                    // is still updated.
                    finishLoading(null);
                    showLoadState(R.drawable.loading_cup, R.string.load_fail);
                }

                @Override
                public void onSuccess(NewsBrokeItemEntity entity) {

                    finishLoading(entity);
                    // Runs on every success, but the guide broadcast fires only once per install
                    // because of the saved flag.
                    showGuideIfFirst();
                    if (entity == null) {
                        showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);

                    } else {
                        if (isFirst) {

                            // hasNextPage decides, in onPullUpToRefresh, whether later pages are
                            // requested.
                            hasNextPage = entity.isNextpage();
                            if (entity.getFlash() != null) {
                                // Each flash item becomes a slide holding its title, site id and
                                // icon as the thumbnail.
                                List<SlideNewItem> items = new ArrayList<>();
                                for (ConsultSlideNewItem item : entity.getFlash()) {
                                    SlideNewItem newItem = new SlideNewItem();
                                    newItem.setTitle(item.getTitle());
                                    newItem.setSiteid(item.getSiteid());
                                    newItem.setThumb(item.getIcon());
                                    items.add(newItem);
                                }
                                SlideNewsEntity slideEntity = new SlideNewsEntity();
                                slideEntity.setLists(items);
                                slideNewsView.setScrollInterval((long) (slideEntity.getQtime() * 1000.0F));
                                slideNewsView.setSlideData(listView, slideEntity);
                                // slideItems is kept in the same order as the slides that were
                                // just bound, so onSingleTouch can map a slide position back to
                                // its source item.
                                slideItems = entity.getFlash();
                            }
                            if (entity.getData() != null) {
                                // After loading page 1, currentPage becomes 2, which is the page
                                // pull-up requests next.
                                currentPage = page + 1;
                                // Clearing before adding makes a first-page load replace the list
                                // instead of appending to it.
                                adapter.clear();
                                List<NewBrokeItem> list = entity.getData();
                                adapter.addData(list);
                                loadingLayout.setVisibility(View.GONE);
                            } else {
                                // The slides bound above stay in place even when the list body is
                                // empty.
                                showLoadState(R.drawable.comment_nodata, R.string.load_fail_null);
                            }
                        } else {
                            // A later page without data leaves currentPage unchanged, so the next
                            // pull-up asks for the same page again.
                            if (entity.getData() != null) {
                                currentPage = page + 1;
                                List<NewBrokeItem> list = entity.getData();
                                adapter.addData(list);
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadFirstPage() {
        loadData(true, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewBrokeItem mNewBrokeItem;
        // List positions count header rows; with the slide header present, position 1 maps to
        // adapter index 0.
        if (listView.getHeaderViewsCount() != 0) {
            mNewBrokeItem = adapter.getItem(position - listView.getHeaderViewsCount());
        } else {
            mNewBrokeItem = adapter.getItem(position);
        }
        // Without a network the detail screen is not opened and the row is not marked read.
        if (AppUtil.isNetworkAvailable(currentActivity)) {
            BrokeRecordUtil.markViewRead(currentActivity, view);
            Intent intent = new Intent(currentActivity, ConsultTwoDetailActivity.class);
            // The item's cid is handed to the detail screen under the key "contentId".
            intent.putExtra("contentId", mNewBrokeItem.getCid());
            currentActivity.startActivity(intent);
            AnimationUtil.setAcitiityAnimation(currentActivity, 0);
        } else {
            ToastUtils.show(currentActivity, currentActivity.getString(R.string.nonet));
        }
    }

    private void showLoadState(int drawableId, int strId) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadText.setText(strId);
        // The loading drawable is never shown as an image; it only selects the spinner. Any other
        // drawable replaces the retry image.
        if (drawableId == R.drawable.loading) {
            loadProgress.setVisibility(View.VISIBLE);
            loadImage.setVisibility(View.GONE);
        } else {
            loadImage.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
            loadImage.setImageResource(drawableId);
        }
    }

    private void finishLoading(NewsBrokeItemEntity entity) {
        isLoading = false;
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        // Has-more is only switched off here; a null entity, as on failure, leaves it untouched.
        if (entity != null && !entity.isNextpage()) {
            refreshListView.setHasMoreData(false);
        }
        updateRefreshTime();
    }

    private void updateRefreshTime() {
        String text = TimerUtils.formatFreshDateTime(System
                .currentTimeMillis());
        // Saved in seconds under "MYCONSULT", matching the scaling done when the fragment starts.
        lastUpdateTime = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(currentActivity).saveKey("MYCONSULT", lastUpdateTime);
        refreshListView.setLastUpdatedLabel(text);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
        // Pull-down always reloads from page 1, replacing the list and slides.
        loadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
        // currentPage above 1 means at least one page with data has loaded; otherwise pull-up
        // reloads page 1.
        if (currentPage > 1) {
            if (hasNextPage) {
                loadData(false, currentPage);
            } else {
                // No request is made in this branch, so the guard and both indicators are reset
                // here instead of in finishLoading.
                isLoading = false;
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                ToastUtils.show(currentActivity, currentActivity.getString(R.string.dataisover));
            }
        } else {
            loadFirstPage();
        }
    }

    @Override
    public void onSingleTouch(int position) {
        // The position is used directly as an index, relying on slideItems being in the same order
        // as the bound slides.
        ConsultSlideNewItem consultSlideNewItem = slideItems.get(position);
        String url = consultSlideNewItem.getDomain();
        // A non-empty domain routes by URL; an empty one falls back to the slide's app and content
        // ids.
        if (!StringUtils.isEmpty(url)) {


            // For the custom scheme, the part after the prefix chooses the target; a remainder
            // that matches none of the prefixes does nothing.
            if (url.startsWith("drabetro://")) {
                url = url.replace("drabetro://", "");
                if (!StringUtils.isEmpty(url)) {
                    if (url.startsWith("video")) {
                        //视频
                        URLEncodedUtils.parse(URI.create(url), "utf-8");

                    } else if (url.startsWith("politics")) {
                        //问政
                        MenuEntity mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("app");
                        mEntity.setAppid(10002);
                        Intent intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);

                    } else if (url.startsWith("govaffairs")) {
                        //政务
                        MenuEntity mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("app");
                        mEntity.setAppid(10015);
                        Intent intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);

                    } else if (url.startsWith("report")) {
                        MenuEntity mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("app");
                        mEntity.setAppid(210);
                        Intent intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);

                    } else if (url.startsWith("tv")) {
                        //直播
                        MenuEntity mEntity = new MenuEntity();
                        mEntity.setName(consultSlideNewItem.getTitle());
                        mEntity.setType("stream");
                        Intent intent = new Intent(currentActivity, ServerActivity.class);
                        intent.putExtra("MenuEntity", mEntity);
                        currentActivity.startActivity(intent);
                        AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                    }
                }

            } else {
                // Any other URL opens as a "link" entry carrying the URL and the slide title.
                MenuEntity mEntity = new MenuEntity();
                mEntity.setName(consultSlideNewItem.getTitle());
                mEntity.setType("link");
                mEntity.setUrl(url);
                Intent intent;
                // When this fragment already sits in FindNewsContainersActivity, ServerActivity
                // opens instead of another container of the same kind.
                if (currentActivity instanceof FindNewsContainersActivity) {
                    intent = new Intent(currentActivity, ServerActivity.class);
                } else {
                    intent = new Intent(currentActivity, FindNewsContainersActivity.class);
                }
                intent.putExtra("MenuEntity", mEntity);
                currentActivity.startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 0);
            }
        } else {
            // Both ids must be non-zero; a slide with neither a domain nor both ids ignores the
            // tap.
            if (consultSlideNewItem.getAppid() == 0 || consultSlideNewItem.getContentid() == 0) {
                return;
            } else {
                if (AppUtil.isNetworkAvailable(currentActivity)) {
                    NewsItemEntity newsItemEntity = new NewsItemEntity();
                    NewItem entity = new NewItem();
                    entity.setAppid(consultSlideNewItem.getAppid());
                    // The numeric content id becomes a string by concatenation, for example 42
                    // becomes "42".
                    entity.setContentid(consultSlideNewItem.getContentid() + "");
                    entity.setSiteid("10118");
                    List<NewItem> list = new ArrayList<NewItem>();
                    list.add(entity);
                    // Wraps the single item in a one-element list at position 0, the form the news
                    // detail screen receives under "entity".
                    newsItemEntity.setPosition(0);
                    newsItemEntity.setLists(list);
                    // The slide's app id also picks the detail screen mode passed to
                    // ActivityUtils.
                    int modeID = consultSlideNewItem.getAppid();
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("entity", newsItemEntity);
                    ActivityUtils.startNewsDetailActivity(currentActivity, modeID, mIntent, mBundle, entity, true);
                } else {
                    ToastUtils.show(currentActivity, getResources().getString(R.string.nonet));
                }
            }
        }
    }

    protected void showGuideIfFirst() {
        // Defaults to true, so the first successful load on a device broadcasts "first_consult";
        // saving false afterwards stops any repeat.
        isFirstConsult = XmlUtils.getInstance(currentActivity).getKeyBooleanValue("isfirstconsult", true);
        if (isFirstConsult) {
            Intent mIntent = new Intent("first_consult");
            currentActivity.sendBroadcast(mIntent);
            XmlUtils.getInstance(currentActivity).saveKey("isfirstconsult", false);
        }
    }
}
