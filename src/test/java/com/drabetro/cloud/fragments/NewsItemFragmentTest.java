/*
 * Robolectric tests of NewsItemFragment, the news list for one menu, run against TestServer. host
 * attaches the fragment with its menu to a new activity and records the controller in OPENED,
 * which tearDown pauses, stops and destroys after each test. Tests wait with await, read rows
 * through the unwrapped NewsListAdapter, and check rows and slides cached through DatabaseHelper,
 * the last-refresh time stored under the menu id key, and intents started by taps.
 */
package com.drabetro.cloud.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.adapters.NewsListAdapter;
import com.drabetro.cloud.database.DatabaseHelper;
import com.drabetro.cloud.database.EntityDao;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.views.SlideNewsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewsItemFragmentTest {
    /**
     * Static so the static host can record controllers; cleared in tearDown after each one is shut
     * down.
     */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestServer.use(context);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /**
     * Each evaluation first idles the main looper for 60 ms, so load results posted there are
     * delivered before the condition is checked.
     */
    static boolean await(BooleanSupplier condition) {
        return TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            return condition.getAsBoolean();
        });
    }

    /**
     * Passes the menu as the "entity" argument and idles once so the transaction commits and the
     * view exists; loading may still be in progress on return.
     */
    static FragmentActivity host(Fragment fragment, MenuChildEntity menu) {
        Bundle args = new Bundle();
        args.putSerializable("entity", menu);
        fragment.setArguments(args);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        OPENED.add(controller);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A tap on a slide pager: a press and a release at the same point. */
    static void tap(View pager) {
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static MenuChildEntity menu(int id) {
        MenuChildEntity menu = new MenuChildEntity();
        menu.setMenuid(id);
        return menu;
    }

    private ListView open(int menuId) {
        NewsItemFragment fragment = new NewsItemFragment();
        host(fragment, menu(menuId));
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.newslistview)).getRefreshableView();
    }

    private static NewsListAdapter adapter(ListView list) {
        return (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void scrollToEnd(ListView list) {
        // Selects the second to last entry, re-measures and lays out at the current size so
        // children are placed for that selection, then reports an idle scroll state, which the
        // pull-to-refresh list uses to decide on loading the next page.
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ((PullToRefreshListView) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Clicks the child at position and returns the NewsItemEntity carried by the started intent.
     */
    private NewsItemEntity tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf((FragmentActivity) list.getContext()).getNextStartedActivity();
        return (NewsItemEntity) intent.getSerializableExtra("entity");
    }

    @Test
    public void menuLoadsSlidesAndPagesAndOpensTappedRow() {
        ListView list = open(101);
        assertTrue(await(() -> adapter(list).getCount() == 20));
        // Child 0 is the slide header with two slides; the tap goes to its innermost first child
        // and opens DetailNewsAudioActivity on the first slide's page.
        assertEquals(2, ((SlideNewsView) list.getChildAt(0)).getSlideEntity().getLists().size());
        tap(((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0));
        Intent slide = shadowOf((FragmentActivity) list.getContext()).getNextStartedActivity();
        ActivityController<DetailNewsAudioActivity> slidePage = Robolectric.buildActivity(DetailNewsAudioActivity.class, slide).setup();
        OPENED.add(slidePage);
        WebView page = slidePage.get().findViewById(R.id.detail_webview);
        assertEquals("http://m.test/1001", shadowOf(page).getLastLoadedUrl());

        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.news_title);
        // Child 1 is the first row; its position is 2 and lists start with the two slides, so
        // lists[2] is adapter row 0, and the title turns color_999999.
        NewsItemEntity detail = tap(list, 1);
        assertEquals(2, detail.getPosition());
        assertEquals(adapter(list).getList().get(0).getContentid(), detail.getLists().get(2).getContentid());
        assertEquals(context.getResources().getColor(R.color.color_999999), title.getCurrentTextColor());

        // Each scroll to the end loads one page: 20 to 40, then 41, after which another scroll
        // shows the no-more footer as the last child.
        scrollToEnd(list);
        assertTrue(await(() -> adapter(list).getCount() == 40));
        scrollToEnd(list);
        assertTrue(await(() -> adapter(list).getCount() == 41));
        scrollToEnd(list);
        TextView footer = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        assertEquals(context.getString(R.string.lib_no_more), footer.getText().toString());
    }

    @Test
    public void serverDownShowsCachedRows() {
        ListView first = open(101);
        // The first open also caches all 20 rows for menu 101.
        assertTrue(await(() -> adapter(first).getCount() == 20 && DatabaseHelper.getInstance(context)
                .query(new EntityDao<>(context), NewItem.class, "news", " where menuID=?", new String[]{"101"}).size() == 20));
        XmlUtils.getInstance(context).saveKey("server_url", "http://127.0.0.1:1/");
        // A last-refresh time of 0 forces a reload, which fails against the dead URL, so the
        // load_fail toast appears and the cached rows and slides are shown.
        XmlUtils.getInstance(context).saveKey("101", 0L);

        ListView list = open(101);
        assertTrue(await(() -> context.getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(20, adapter(list).getCount());
        assertTrue(((SlideNewsView) list.getChildAt(0)).getSlideCount());
    }

    /**
     * Counts rows cached in the given table for menu 101.
     */
    private <T> int cached(Class<T> type, String table) {
        return DatabaseHelper.getInstance(context).query(new EntityDao<>(context), type, table, " where menuID=?", new String[]{"101"}).size();
    }

    @Test
    public void firstPageWithoutAListClearsTheRowsAndTheCache() throws Exception {
        NewsItemFragment fragment = new NewsItemFragment();
        host(fragment, menu(101));
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.newslistview)).getRefreshableView();
        assertTrue(await(() -> adapter(list).getCount() == 20 && cached(NewItem.class, "news") == 20 && cached(SlideNewItem.class, "slides") == 2));
        // refreshNews is private, so reflection calls it with an entity parsed from "{}", which
        // has no list; that empties the adapter at once and clears both caches for the menu.
        Method refresh = NewsItemFragment.class.getDeclaredMethod("refreshNews", MenuListEntity.class);
        refresh.setAccessible(true);
        refresh.invoke(fragment, JSON.parseObject("{}", MenuListEntity.class));
        assertEquals(0, adapter(list).getCount());
        assertTrue(await(() -> cached(NewItem.class, "news") == 0 && cached(SlideNewItem.class, "slides") == 0));
    }

    @Test
    public void rowPositionWithoutSlidesSkipsOnlyTheHeader() {
        // With the server unreachable, only the two rows stored here for menu 999 show, and no
        // slides.
        XmlUtils.getInstance(context).saveKey("server_url", "http://127.0.0.1:1/");
        for (String id : new String[]{"9001", "9002"}) {
            NewItem item = new NewItem();
            item.setContentid(id);
            item.setTitle(id);
            item.setMenuID(999);
            DatabaseHelper.getInstance(context).insert(new EntityDao<>(context), item);
        }
        ListView list = open(999);
        // Tapping child 2, the second row after the header, gives position 1 and lists[1] "9002",
        // so only the one header is subtracted.
        assertTrue(await(() -> adapter(list).getCount() == 2 && list.getChildCount() > 2));
        NewsItemEntity detail = tap(list, 2);
        assertEquals(1, detail.getPosition());
        assertEquals("9002", detail.getLists().get(1).getContentid());
    }

    @Test
    public void refreshesOnlyAfterFiveMinutes() {
        // The key holds the last refresh time in seconds: 200 seconds ago sends no request,
        // leaving the key and the empty list unchanged, while 301 seconds ago reloads 20 rows.
        long now = System.currentTimeMillis() / 1000;
        XmlUtils.getInstance(context).saveKey("101", now - 200);
        ListView fresh = open(101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(now - 200, XmlUtils.getInstance(context).getKeyLongValue("101", 0L));
        assertEquals(0, adapter(fresh).getCount());

        XmlUtils.getInstance(context).saveKey("101", now - 301);
        ListView stale = open(101);
        assertTrue(await(() -> adapter(stale).getCount() == 20));
    }
}
