/*
 * Tests the touch handling of PullToRefreshListView inside a plain Robolectric activity. Setup
 * gives the list three rows and counts pull-down refresh callbacks in downs. The test feeds
 * synthetic down, move and up events. A pull of one header height must snap back without
 * refreshing. A pull of three header heights must show the release label and fire exactly one
 * refresh.
 */
package com.cytero.librarys.views.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private Activity activity;
    private PullToRefreshListView view;
    /**
     * JUnit makes a new instance for each test method, so the count starts at 0 in each test.
     */
    private int downs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshListView(activity, null);
        view.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
                downs++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
            }
        });
        view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        activity.setContentView(view);
        // Idling runs the pending attach and layout work so the view is measured before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the view's first child is the header LinearLayout and that its child at the given
     * index is a TextView.
     */
    private String headerText(int child) {
        return ((TextView) ((LinearLayout) view.getChildAt(0)).getChildAt(child)).getText().toString();
    }

    private void touch(int action, float y) {
        // Each event uses down time 0, a fixed x of 50 and no meta state, and goes through
        // dispatchTouchEvent so the view's own interception logic sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    @Test
    public void pullingDownByTouchRefreshesOnlyPastTheHeader() {
        float header = activity.getResources().getDimension(R.dimen.lib_refresh_header_height);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + header / 2);
        touch(MotionEvent.ACTION_MOVE, 10 + header);
        touch(MotionEvent.ACTION_UP, 10 + header);
        // A pull of exactly one header height ends with no refresh, and the header's height is set
        // back to 0.
        assertEquals(0, downs);
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);

        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + header);
        // With a 60 px header, this moves from y 10 to y 190, well past the refresh threshold.
        touch(MotionEvent.ACTION_MOVE, 10 + 3 * header);
        assertEquals(activity.getString(R.string.lib_release_refresh), headerText(0));
        touch(MotionEvent.ACTION_UP, 10 + 3 * header);
        assertEquals(1, downs);
    }
}
