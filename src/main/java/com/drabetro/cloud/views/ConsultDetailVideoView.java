/*
 * Shows a video attachment as a cropped thumbnail with a centred caption and opens it for playback
 * on click. The transcoded flag, fixed at construction, decides both the caption that setThumb
 * writes and what a click does: start the player activity with the URL, or show a wait message.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.LiveVideoPalyActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.cytero.librarys.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConsultDetailVideoView extends FrameLayout implements View.OnClickListener {
    private ImageView thumbView;
    private TextView label;
    private boolean transcoded;
    private String url;

    public ConsultDetailVideoView(Context context, boolean editable, int width, int height, boolean transcoded, String url) {
        super(context);
        this.transcoded = transcoded;
        this.url = url;
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setTextColor(getResources().getColor(R.color.color_ffffff));
        label.setBackgroundColor(getResources().getColor(R.color.tv_bar));
        label.setPadding(20, 10, 20, 10);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public void setThumb(String thumb, int index) {
        // Loads asynchronously through the shared ImageLoader using the app's list image options.
        ImageLoader.getInstance().displayImage(thumb, thumbView, ImageOptionsUtils.getListOptions(0));
        // The index is zero-based, so index 0 is captioned as video 1; untranscoded videos get a
        // transcoding caption instead of the play mark.
        label.setText(transcoded ? "▶ 视频" + (index + 1) : "视频" + (index + 1) + " 转码中");
    }

    @Override
    public void onClick(View v) {
        if (transcoded) {
            Intent intent = new Intent(getContext(), LiveVideoPalyActivity.class);
            intent.putExtra("url", url);
            // An empty title is passed along with the URL.
            intent.putExtra("title", "");
            getContext().startActivity(intent);
        } else {
            // Untranscoded videos are not opened; the user is asked to come back later.
            ToastUtils.show(getContext(), "视频转码中，请稍后再看");
        }
    }
}
