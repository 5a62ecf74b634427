/*
 * Opens the home activity against the reset stub server data. It checks the labels at set
 * positions in the tab bar and the news menu strip. It then waits until the first pager page's
 * news list holds data rows, and checks that there are 20 of them and the title of the first row.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeAppTabActivityTest {

    @Before
    public void setUp() {
        // Reloading the seed data before each test means earlier changes to the server data cannot
        // leak into this test.
        TestServer.use(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startOpensWithTabsAndFirstNewsPageFromServer() {
        HomeAppTabActivity activity = Robolectric.buildActivity(HomeAppTabActivity.class).setup().get();
        assertEquals("新闻", tabText(activity, R.id.home_tabbar, 0));
        assertEquals("我的", tabText(activity, R.id.home_tabbar, 2));
        assertEquals("直播", tabText(activity, R.id.home_page_strip, 2));

        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.newscontainerpager + ":0");
        final ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.newslistview))
                .getRefreshableView();
        // The condition idles 50 ms of looper time itself, so delayed tasks also run while the
        // test waits for the network reply.
        assertTrue(TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }));
        // The seed data's first page gives exactly 20 rows once headers and footers are
        // subtracted.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first data row sits right after the header views in adapter positions.
        TextView title = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.news_title);
        assertEquals("要闻1", title.getText().toString());
    }

    /**
     * Assumes the bar's direct children are TextViews, in the order the indexes name.
     */
    private static String tabText(HomeAppTabActivity activity, int barId, int index) {
        return ((TextView) ((LinearLayout) activity.findViewById(barId)).getChildAt(index)).getText().toString();
    }
}
