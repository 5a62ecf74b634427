/*
 * An inflated overlay that shows one of three states (loading, failed or no data) and hides itself
 * when loading stops. It starts hidden; startLoading shows the progress bar, while loadFailed and
 * loadNoData show an image and a message instead. Only the image is clickable, and it notifies the
 * listener only in the failed state, letting the caller retry.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;

/**
 * Only transcoded clips reach the parent's click handling.
 */
public class LoadingView extends RelativeLayout implements View.OnClickListener {
    private ProgressBar progressBar;
    private ImageView stateImage;
    private TextView stateText;
    /**
     * Exposed through isLoading so callers can avoid starting a second load.
     */
    private boolean loading;
    private boolean failed;
    private OnFailedClickListener failedClickListener;

    public interface OnFailedClickListener {
        void onFailedClick();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.consult_load, this);
        progressBar = (ProgressBar) findViewById(R.id.add_load_progress);
        stateImage = (ImageView) findViewById(R.id.add_load_image);
        stateText = (TextView) findViewById(R.id.add_load_text);
        stateImage.setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setFailedClickListener(OnFailedClickListener listener) {
        failedClickListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
        failed = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        stateImage.setVisibility(GONE);
        stateText.setText(R.string.loading);
    }

    public void stopLoading() {
        loading = false;
        failed = false;
        setVisibility(GONE);
    }

    public void loadFailed() {
        showState(R.drawable.loading_cup, R.string.load_fail);
        // Must come after showState, which clears the flag for every state it shows.
        failed = true;
    }

    public void loadNoData() {
        // The no-data state leaves failed false, so tapping the image does nothing.
        showState(R.drawable.comment_nodata, R.string.load_fail_null);
    }

    private void showState(int imageId, int textId) {
        loading = false;
        failed = false;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        stateImage.setVisibility(VISIBLE);
        stateImage.setImageResource(imageId);
        stateText.setText(textId);
    }

    @Override
    public void onClick(View v) {
        if (failed && failedClickListener != null) {
            failedClickListener.onFailedClick();
        }
    }
}
