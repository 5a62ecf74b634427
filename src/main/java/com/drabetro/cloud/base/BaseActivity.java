/*
 * Template for activities: onCreate fixes the order layout, initData, initView, afterViewInit, and
 * subclasses supply those four steps. It also routes the back key through an animated finish and
 * offers typed view lookup, toasts and request cancellation.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.ToastUtils;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected FragmentActivity activity;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        imageLoader = ImageLoader.getInstance();
        setContentView(getLayoutId());
        initData(savedInstanceState);
        // If initData called finish, stopping here keeps initView and afterViewInit from running
        // on a closing screen.
        if (isFinishing()) {
            return;
        }
        initView();
        afterViewInit();
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) findViewById(id);
    }

    public void showToast(String text) {
        ToastUtils.show(this, text);
    }

    public void showToast(int resId) {
        ToastUtils.show(this, getString(resId));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and replaced by finish plus exit animation 1, so the default back
            // handling never runs.
            finishActi(this, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void finishActi(Activity acti, int animation) {
        acti.finish();
        AnimationUtil.setAcitiityAnimation(acti, animation);
    }

    protected void cancleApiRequest(Context context, RequestHandle request) {
        if (request != null && !request.isFinished()) {
            // Only unfinished requests are cancelled, with interruption of a running one allowed.
            request.cancel(true);
        }
    }
}
