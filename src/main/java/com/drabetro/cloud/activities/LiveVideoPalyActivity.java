/*
 * Plays the stream named by the launching intent's "url" and "title" extras and switches between
 * portrait and landscape. initView configures the player and hides its share control, and
 * afterViewInit starts playback. A tap on the zoom control requests the opposite orientation, and
 * the configuration change that follows tells the player which layout to use. Playback is paused
 * in onPause and the player is released in onDestroy.
 */
package com.drabetro.cloud.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.views.TvExoplayerView;

public class LiveVideoPalyActivity extends BaseActivity {
    private TvExoplayerView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_play;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        videoView = findView(R.id.live_video_view);
        videoView.setClickListener(this);
        videoView.setVideoShareVisibility(View.GONE);
        videoView.setVideoSourceAndLive(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"), false);
    }

    @Override
    protected void afterViewInit() {
        videoView.play();
    }

    @Override
    public void onClick(View v) {
        // Orientation is read before branching. A non-zoom click while in landscape only returns
        // to portrait. The same click in portrait closes the activity.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (v.getId() == R.id.viewzoom) {
            setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setLandscape();
        } else {
            videoView.setPortrait();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pausePlayback(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }
}
