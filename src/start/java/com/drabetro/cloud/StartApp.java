/*
 * Runs the local CMS stub server and points the app's "server_url" preference at it. It then opens
 * HomeAppTabActivity under Robolectric and prints what the home screen shows. The pager's current
 * page gives the news list fragment, and the main looper is idled until that list has data rows or
 * 30 s pass. The app name, the tab bar and menu strip labels, and up to five list rows are then
 * printed. Each printed line comes from a depth-first walk that gathers the text of visible
 * TextViews.
 */
package com.drabetro.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;
import com.cytero.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.HomeAppTabActivity;
import com.drabetro.cloud.server.CmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start: runs stubs/server, opens the home screen under Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = CmsServer.start();
        // The url is saved before the activity is built, so the key is already in place when the
        // activity starts.
        XmlUtils.getInstance(RuntimeEnvironment.getApplication()).saveKey("server_url", url);
        HomeAppTabActivity activity = Robolectric.buildActivity(HomeAppTabActivity.class).setup().get();
        int page = ((ViewPager) activity.findViewById(R.id.newscontainerpager)).getCurrentItem();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.newscontainerpager + ":" + page);
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.newslistview)).getRefreshableView();
        // Data rows are the list count minus headers and footers, e.g. 23 items with 1 header and
        // 2 footers give 20 rows.
        int headers = list.getHeaderViewsCount();
        long end = System.currentTimeMillis() + 30000;
        // idleFor advances Robolectric's clock by 50 ms and runs due tasks, and the real sleep
        // lets background threads progress. If the deadline passes first, rows stays 0 and no rows
        // are printed.
        while (list.getCount() - headers - list.getFooterViewsCount() <= 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        int rows = list.getCount() - headers - list.getFooterViewsCount();
        System.out.println();
        System.out.println("==== " + activity.getString(R.string.app_name) + " (server " + url + ") ====");
        System.out.println("Tabs:       " + texts((LinearLayout) activity.findViewById(R.id.home_tabbar)));
        System.out.println("News menus: " + texts((LinearLayout) activity.findViewById(R.id.home_page_strip)));
        System.out.println("News list (" + rows + " rows loaded), first rows:");
        for (int i = 0; i < Math.min(rows, 5); i++) {
            // Adapter positions include the headers, so data row i is at headers + i; a null
            // convertView makes the adapter build a fresh row view.
            View row = list.getAdapter().getView(headers + i, null, list);
            System.out.println("  " + (i + 1) + ". " + texts(row));
        }
        System.out.println();
    }

    /**
     * Joins the collected texts with " | "; a view with no visible text gives an empty string.
     */
    private static String texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return TextUtils.join(" | ", out);
    }

    /**
     * An invisible or gone view is skipped together with its whole subtree. A TextView with text
     * is taken as a leaf and not descended into. Children are visited in order, so texts appear in
     * layout order.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
