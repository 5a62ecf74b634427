package com.cytero.librarys.views.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private Activity activity;
    private PullToRefreshListView view;
    private int downs;
    private int ups;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshListView(activity);
        view.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> refreshView) {
                downs++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> refreshView) {
                ups++;
            }
        });
        view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String headerText(int child) {
        return ((TextView) ((LinearLayout) view.getChildAt(0)).getChildAt(child)).getText().toString();
    }

    private void touch(int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    @Test
    public void refreshStartsAfterDelayAndCompleteResets() {
        view.setLastUpdatedLabel("2024-05-01 10:00");
        assertTrue(headerText(1).contains("2024-05-01 10:00"));

        view.doPullRefreshing(true, 50);
        assertEquals(0, downs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, downs);
        assertEquals(activity.getString(R.string.lib_refreshing), headerText(0));
        view.doPullRefreshing(true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downs);

        view.onPullDownRefreshComplete();
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);
        view.doPullRefreshing(true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, downs);
    }

    @Test
    public void pullingDownByTouchRefreshesOnlyPastTheHeader() {
        float header = activity.getResources().getDimension(R.dimen.lib_refresh_header_height);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + header / 2);
        touch(MotionEvent.ACTION_MOVE, 10 + header);
        touch(MotionEvent.ACTION_UP, 10 + header);
        assertEquals(0, downs);
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);

        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + header);
        touch(MotionEvent.ACTION_MOVE, 10 + 3 * header);
        assertEquals(activity.getString(R.string.lib_release_refresh), headerText(0));
        touch(MotionEvent.ACTION_UP, 10 + 3 * header);
        assertEquals(1, downs);
    }

    @Test
    public void scrollToEndLoadsUntilNoMoreData() {
        view.setScrollLoadEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = view.getRefreshableView();
        TextView footer = (TextView) ((FrameLayout) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);

        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, ups);
        assertEquals(activity.getString(R.string.lib_loading), footer.getText().toString());
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, ups);

        view.onPullUpRefreshComplete();
        view.setHasMoreData(false);
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, ups);
        assertEquals(activity.getString(R.string.lib_no_more), footer.getText().toString());

        view.doPullRefreshing(true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        view.onPullDownRefreshComplete();
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, ups);
    }
}
