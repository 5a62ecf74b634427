/*
 * Template for fragments: onCreateView records the host activity, the image loader and a gesture
 * detector, inflates getLayoutId without attaching it, then calls initData, initView and
 * afterViewInit in that order. Pause and resume are forwarded to overridable hooks, and the tab
 * and reload hooks are empty defaults for subclasses. Touches on views that use the fragment as
 * touch listener are fed to the gesture detector, whose callbacks here do nothing until
 * overridden.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    protected FragmentActivity currentActivity;
    protected ImageLoader imageLoader;
    private View rootView;
    private GestureDetector gestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentActivity = getActivity();
        imageLoader = ImageLoader.getInstance();
        // The fragment is its own gesture listener, so overriding onFling or a similar callback is
        // enough to react to gestures.
        gestureDetector = new GestureDetector(currentActivity, this);
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData(savedInstanceState);
        initView(rootView);
        afterViewInit();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void afterViewInit();

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Searches rootView, so it works only from onCreateView onward; before that rootView is
        // null.
        return (T) rootView.findViewById(id);
    }

    public void reloadData() {
    }

    public void onTabPauseFragment() {
    }

    public void onTabResumeFragment() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentResume() {
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    protected void cancleApiRequest(Context context, RequestHandle request) {
        if (request != null && !request.isFinished()) {
            request.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
