/*
 * Adds pull-to-refresh to a ListView. It answers the base class's edge checks from the list's
 * visible positions and adds a footer, built when first needed, that shows loading or no-more
 * text. The view registers itself as the list's scroll listener so it can start load-more when
 * scrolling settles at the bottom. It passes every scroll callback on to an optional outside
 * listener.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBases<ListView> implements AbsListView.OnScrollListener {
    /**
     * Outside listener that receives every scroll callback after this class has handled it.
     * Registering a listener directly on the list would replace this view's own listener.
     */
    private AbsListView.OnScrollListener scrollListener;
    private FrameLayout footer;
    private TextView footerText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = refreshableView;
        // An empty list always counts as at the top. Otherwise the first row must be position 0
        // and must not be scrolled above the list's top padding.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getListPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = refreshableView;
        // True when the last adapter position, footer included, is visible. An empty list never
        // counts as ready.
        return list.getChildCount() > 0 && list.getLastVisiblePosition() >= list.getCount() - 1;
    }

    @Override
    protected void showFooter(int textRes) {
        // The footer is built the first time it is needed and only when loading is enabled. Until
        // then calls return early and the requested text is not applied.
        if (footer == null) {
            if (!isLoadEnabled()) {
                return;
            }
            footer = new FrameLayout(getContext());
            footerText = new TextView(getContext());
            footerText.setGravity(Gravity.CENTER);
            int padding = getResources().getDimensionPixelSize(com.cj.yun.dangyang.R.dimen.lib_footer_padding);
            footerText.setPadding(padding, padding, padding, padding);
            footer.addView(footerText, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // The footer is added as not selectable, so tapping it does not fire an item click.
            refreshableView.addFooterView(footer, null, false);
        }
        // A value of 0 hides the text but leaves the footer view attached.
        if (textRes == 0) {
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(textRes);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load when the scroll state becomes idle or fling while the list's end is
        // visible, not during finger drags, and only when canLoadMore allows it.
        if (isScrollLoadEnabled() && scrollState != SCROLL_STATE_TOUCH_SCROLL
                && canLoadMore() && isReadyForPullUp()) {
            startLoading();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
