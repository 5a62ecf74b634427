/*
 * Base layout that stacks a header above a scrolling view supplied by a subclass and turns
 * vertical drags into refresh and load-more requests. onInterceptTouchEvent records where a touch
 * starts and takes over the gesture once checkPull sees a drag beyond the touch slop at the right
 * edge. onTouchEvent then sizes the header and moves the state among reset, pull, release and
 * refreshing. Requests go to one OnRefreshListener, and the host reports completion through
 * onPullDownRefreshComplete and onPullUpRefreshComplete.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;

public abstract class PullToRefreshBases<T extends View> extends LinearLayout {
    /**
     * Header states: RESET hides the header, PULL and RELEASE follow the finger, and REFRESHING
     * holds the header at full height.
     */
    static final int RESET = 0;
    static final int PULL = 1;
    static final int RELEASE = 2;
    static final int REFRESHING = 3;

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBases<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBases<V> refreshView);
    }

    public interface IXListViewListener<V extends View> extends OnRefreshListener<V> {
    }

    protected T refreshableView;
    private LinearLayout header;
    private TextView hintView;
    private TextView timeView;
    private OnRefreshListener<T> refreshListener;
    /**
     * Full header height in pixels. A downward drag of twice this distance arms a refresh, and an
     * upward drag must go beyond it to load more.
     */
    private final int headerHeight;
    /**
     * Minimum drag distance, taken from the system touch slop, before a move counts as a pull.
     */
    private final int touchSlop;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    /**
     * state and loading are separate: a refresh sets state, a load-more sets loading, and
     * canLoadMore requires both to be idle.
     */
    int state = RESET;
    boolean loading;
    /**
     * Y position of the last ACTION_DOWN; every drag distance is measured from it.
     */
    private float downY;
    private boolean pullingDown;
    private boolean pullingUp;

    public PullToRefreshBases(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.lib_refresh_header_height);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        timeView = new TextView(context);
        header.addView(hintView);
        header.addView(timeView);
        // The header starts at zero height in the top slot. The refreshable view gets weight 1 so
        // it fills the remaining space.
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // createRefreshableView runs inside the base constructor, before a subclass's field
        // initializers run, so implementations must not rely on their own instance state.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Sets the initial hint text; the state is already RESET.
        setState(RESET);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    protected abstract void showFooter(int textRes);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Each change to a load flag updates the footer, which lets showFooter build it once loading
     * becomes enabled.
     */
    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
        updateFooter();
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        updateFooter();
    }

    protected boolean isLoadEnabled() {
        return pullLoadEnabled || scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        updateFooter();
    }

    /**
     * The label fills the format argument of the last-updated string resource.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        timeView.setText(getContext().getString(R.string.lib_last_updated, label));
    }

    /**
     * After delayMillis the header jumps to full height and the listener is asked to refresh, just
     * as on release; if a refresh is already running, nothing happens.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    /**
     * Collapses the header only while a refresh is running, so a stray or repeated completion call
     * does nothing.
     */
    public void onPullDownRefreshComplete() {
        if (state == REFRESHING) {
            setState(RESET);
        }
    }

    /**
     * Clears the loading flag so the footer shows either nothing or the no-more text, depending on
     * hasMoreData.
     */
    public void onPullUpRefreshComplete() {
        loading = false;
        updateFooter();
    }

    private void startRefreshing() {
        if (state == REFRESHING) {
            return;
        }
        setState(REFRESHING);
        // A new refresh assumes the data starts over, so hasMoreData is set back to true and the
        // footer is cleared before the listener runs.
        setHasMoreData(true);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Load-more is blocked while a previous load is pending, while a refresh is running, or after
     * the host has reported that no more data exists.
     */
    protected boolean canLoadMore() {
        return hasMoreData && !loading && state != REFRESHING;
    }

    protected void startLoading() {
        loading = true;
        updateFooter();
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    private void updateFooter() {
        // Loading text comes first, then nothing while more data exists, otherwise the no-more
        // text. A value of 0 tells showFooter to hide the text.
        showFooter(loading ? R.string.lib_loading : hasMoreData ? 0 : R.string.lib_no_more);
    }

    private void setState(int newState) {
        state = newState;
        // REFRESHING holds the header at full height and RESET collapses it. PULL and RELEASE get
        // -1, so the height onTouchEvent set from the finger is left unchanged.
        int height = newState == REFRESHING ? headerHeight : newState == RESET ? 0 : -1;
        if (height >= 0) {
            setHeaderHeight(height);
        }
        hintView.setText(newState == RELEASE ? R.string.lib_release_refresh
                : newState == REFRESHING ? R.string.lib_refreshing : R.string.lib_pull_refresh);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a pull is detected takes the rest of the gesture away from the
        // child, so later events go to onTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears both pull flags so the previous direction cannot carry
                // over.
                downY = ev.getY();
                pullingDown = false;
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev.getY() - downY);
                break;
            default:
                break;
        }
        return pullingDown || pullingUp;
    }

    private void checkPull(float dy) {
        // A downward pull wins when both directions could apply. An upward pull also needs
        // pull-load enabled, no load in progress and the child scrolled to its end.
        if (dy > touchSlop && pullRefreshEnabled && state != REFRESHING && isReadyForPullDown()) {
            pullingDown = true;
        } else if (-dy > touchSlop && pullLoadEnabled && !loading && state != REFRESHING && isReadyForPullUp()) {
            pullingUp = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Events can arrive here without passing through onInterceptTouchEvent, for
                // example when no child consumed ACTION_DOWN, so pull detection is repeated here.
                if (!pullingDown && !pullingUp) {
                    checkPull(dy);
                }
                if (pullingDown) {
                    // The header grows at half the finger distance: a 300 px drag gives 150 px.
                    // Once that height reaches headerHeight, the state becomes RELEASE.
                    int height = (int) Math.max(0, dy / 2);
                    setHeaderHeight(height);
                    setState(height >= headerHeight ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    // Releasing before the threshold collapses the header without refreshing.
                    if (state == RELEASE) {
                        startRefreshing();
                    } else {
                        setState(RESET);
                    }
                } else if (pullingUp && -dy > headerHeight) {
                    startLoading();
                }
                pullingDown = false;
                pullingUp = false;
                break;
            default:
                break;
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }
}
