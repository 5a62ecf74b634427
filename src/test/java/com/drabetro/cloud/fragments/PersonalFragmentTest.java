/*
 * Robolectric tests of the personal tab for menu 301, run against TestServer data. Each test hosts
 * a PersonalNewFragment or PersonalFragment through NewsItemFragmentTest.host. It then reads the
 * rows of the list adapter and the cells of the service grid, clicks cells, rows or slides, and
 * checks the intents started and the rows saved in the personalservice table. setUp points the
 * application at TestServer before any fragment exists. tearDown ends the PersonalMoreActivity if
 * a test built one, then runs NewsItemFragmentTest's cleanup.
 */
package com.drabetro.cloud.fragments;

import static com.drabetro.cloud.fragments.NewsItemFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.activities.PersonalMoreActivity;
import com.drabetro.cloud.activities.PersonalToActivity;
import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.adapters.PersonalAdapter;
import com.drabetro.cloud.database.DatabaseHelper;
import com.drabetro.cloud.database.EntityDao;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.ServiceItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    private Context context;
    /**
     * Only the first test builds this screen, so tearDown has to check for null.
     */
    private ActivityController<PersonalMoreActivity> more;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // This runs before every test and ahead of any hosting, so each fragment loads the data
        // the assertions count on.
        TestServer.use(context);
    }

    @After
    public void tearDown() {
        if (more != null) {
            // The screen goes through pause, stop and destroy in that order, so it leaves by the
            // normal lifecycle path.
            more.pause().stop().destroy();
        }
        // tearDown is an instance method, so a fresh NewsItemFragmentTest is built just to run its
        // cleanup.
        new NewsItemFragmentTest().tearDown();
    }

    /**
     * Walks every adapter position and inflates each grid row anew with getView(i, null, null).
     * Each grid is a group of rows whose children are TextView cells, and these are flattened in
     * row order. Every call builds new views, so a click at 104 or 109 lands on a view made by
     * that same call.
     */
    private static List<TextView> cells(PersonalAdapter adapter) {
        List<TextView> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Type 2 is the service grid. In the expected list at 101, type 1 marks a section
            // title and type 0 an item under it.
            if (adapter.getItemViewType(i) == 2) {
                ViewGroup grid = (ViewGroup) adapter.getView(i, null, null);
                for (int r = 0; r < grid.getChildCount(); r++) {
                    ViewGroup row = (ViewGroup) grid.getChildAt(r);
                    for (int c = 0; c < row.getChildCount(); c++) {
                        cells.add((TextView) row.getChildAt(c));
                    }
                }
            }
        }
        return cells;
    }

    private static String names(PersonalAdapter adapter) {
        // List.toString yields "[a, b, ...]", which compares directly with the literals at 102 and
        // 117.
        return cells(adapter).stream().map(cell -> cell.getText().toString()).collect(Collectors.toList()).toString();
    }

    /**
     * Counts the personalservice rows stored for menu 301 with the given flag. The first test
     * waits for 7 rows with flag "2" and 3 rows with flag "3".
     */
    private int saved(String flag) {
        return DatabaseHelper.getInstance(context).query(new EntityDao<>(context), ServiceItemEntity.class,
                "personalservice", " where menuid=? and flag=?", new String[]{"301", flag}).size();
    }

    @Test
    public void personalTabShowsSectionsServicesAndMovesAServiceOut() {
        FragmentActivity activity = NewsItemFragmentTest.host(new PersonalNewFragment(), NewsItemFragmentTest.menu(301));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.personallistview)).getRefreshableView();
        // The ListView hands back a HeaderViewListAdapter. Unwrapping it gives PersonalAdapter
        // positions, which do not count header views.
        PersonalAdapter adapter = (PersonalAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Loading and saving finish asynchronously, so the test polls until there are 8 cells (问政,
        // six services, 更多) and both saved counts are in place.
        assertTrue(await(() -> cells(adapter).size() == 8 && saved("2") == 7 && saved("3") == 3));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItemViewType(i) == 2 ? "grid" : adapter.getItemViewType(i) + ((NewItem) adapter.getItem(i)).getTitle());
        }
        // The grid sits between the 热点 section and the 民生 section.
        assertEquals("[1热点, 0热点1, 0热点2, 0热点3, grid, 1民生, 0民生1, 0民生2]", rows.toString());
        assertEquals("[问政, 服务1, 服务2, 服务3, 服务4, 服务5, 服务6, 更多]", names(adapter));

        // Cell 0 (问政) must open PersonalToActivity, with ConsultTwoTabFragment named in its
        // "classname" extra.
        cells(adapter).get(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalToActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ConsultTwoTabFragment.class.getName(), intent.getStringExtra("classname"));

        // Cell 7 (更多) starts the more screen, which is then built from that very intent.
        cells(adapter).get(7).performClick();
        more = Robolectric.buildActivity(PersonalMoreActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        GridView chosen = more.get().findViewById(R.id.more_chosen);
        // The test clicks chosen positions 0 and 1. It then expects 6 chosen and 4 others, still
        // the 10 rows (7 + 3) awaited earlier.
        chosen.performItemClick(null, 0, 0);
        chosen.performItemClick(null, 1, 1);
        assertEquals(6, chosen.getAdapter().getCount());
        assertEquals(4, ((GridView) more.get().findViewById(R.id.more_others)).getAdapter().getCount());
        // The first tab's adapter updates later, so the test waits until the grid has shrunk to 7
        // cells with 服务1 gone.
        assertTrue(await(() -> cells(adapter).size() == 7));
        assertEquals("[问政, 服务2, 服务3, 服务4, 服务5, 服务6, 更多]", names(adapter));
    }

    @Test
    public void personalTabComesBackWhenItsViewIsRecreated() {
        PersonalNewFragment tab = new PersonalNewFragment();
        FragmentManager manager = NewsItemFragmentTest.host(tab, NewsItemFragmentTest.menu(301)).getSupportFragmentManager();
        // Each commit is run at once, so the detach ends the fragment's view before the attach
        // builds a new one.
        manager.beginTransaction().detach(tab).commit();
        manager.executePendingTransactions();
        manager.beginTransaction().attach(tab).commit();
        manager.executePendingTransactions();
        // The rebuilt view must hold exactly one child in personal_new, which rules out content
        // being added a second time.
        assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.personal_new)).getChildCount());
    }

    private NewsItemEntity opened(FragmentActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // activity started.
        return (NewsItemEntity) shadowOf(activity).getNextStartedActivity().getSerializableExtra("entity");
    }

    @Test
    public void cachedRowsAndSlidesOpenWhenTheServerFails() {
        FragmentActivity first = NewsItemFragmentTest.host(new PersonalFragment(), NewsItemFragmentTest.menu(301));
        ListView firstList = ((PullToRefreshListView) first.findViewById(R.id.personallistview)).getRefreshableView();
        // This first load runs while the server is reachable. The count here is on the ListView's
        // own adapter, so header views are included.
        assertTrue(await(() -> firstList.getAdapter().getCount() == 9));
        // Port 1 on the loopback address refuses connections, so the second fragment's requests
        // fail.
        XmlUtils.getInstance(context).saveKey("server_url", "http://127.0.0.1:1/");
        FragmentActivity activity = NewsItemFragmentTest.host(new PersonalFragment(), NewsItemFragmentTest.menu(301));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.personallistview)).getRefreshableView();
        // With the server failing, the test expects 8 positions and newslistrela hidden, which is
        // the cached content.
        assertTrue(await(() -> list.getAdapter().getCount() == 8 && activity.findViewById(R.id.newslistrela).getVisibility() == View.GONE));
        list.performItemClick(null, 2, 2);
        NewsItemEntity row = opened(activity);
        // The opened entity carries the whole list plus a position, and the item at that position
        // is the tapped row 热点1.
        assertEquals("热点1", row.getLists().get(row.getPosition()).getTitle());
        // The first child of person_slide's first child is the first slide, which should open 专题一.
        NewsItemFragmentTest.tap(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.person_slide)).getChildAt(0)).getChildAt(0));
        NewsItemEntity slide = opened(activity);
        assertEquals("专题一", slide.getLists().get(slide.getPosition()).getTitle());
    }

    @Test
    public void rowJustBeforeTheServiceGridOpensItself() throws Exception {
        // The service sort is changed in TestServer's data before hosting, so the grid becomes the
        // last of 8 positions, as awaited at 159.
        TestServer.data().getJSONObject("personal").getJSONObject("301").getJSONObject("menu")
                .getJSONObject("service").put("sort", 4);
        FragmentActivity activity = NewsItemFragmentTest.host(new PersonalNewFragment(), NewsItemFragmentTest.menu(301));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.personallistview)).getRefreshableView();
        PersonalAdapter adapter = (PersonalAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(await(() -> adapter.getCount() == 8 && adapter.getItemViewType(7) == 2));
        list.performItemClick(null, 7, 7);
        NewsItemEntity entity = (NewsItemEntity) shadowOf(activity).getNextStartedActivity().getSerializableExtra("entity");
        // The click at list position 7 must open 民生2, the row just above the grid, and not fall
        // through to the grid.
        assertEquals("民生2", entity.getLists().get(entity.getPosition()).getTitle());
    }
}
