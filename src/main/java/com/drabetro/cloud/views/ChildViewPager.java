/*
 * A ViewPager that stops its parent from taking horizontal swipes and reports a tap on the current
 * page. Touch-down coordinates are stored and compared on move and up events, and every event
 * still passes through to ViewPager.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ChildViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }

    private OnSingleTouchListener singleTouchListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public ChildViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        singleTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // When horizontal movement dominates, the parent, such as a scrolling list, is
                    // asked not to intercept the swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up event that lands within the system touch slop of the down point
                // on both axes.
                if (singleTouchListener != null && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    singleTouchListener.onSingleTouch(getCurrentItem());
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
