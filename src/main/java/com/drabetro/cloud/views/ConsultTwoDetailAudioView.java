/*
 * A consultation voice clip that shows its one-based number and duration, and refuses playback
 * until it is transcoded.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.view.View;

import com.cytero.librarys.utils.ToastUtils;

public class ConsultTwoDetailAudioView extends ConsultAudioView {
    private boolean transcoded;

    public ConsultTwoDetailAudioView(Context context, boolean transcoded, int index, int playTime) {
        super(context);
        this.transcoded = transcoded;
        // playTime is in seconds, so 75 becomes "01:15".
        label.setText(transcoded ? String.format("语音%d  %02d:%02d", index + 1, playTime / 60, playTime % 60)
                : "语音" + (index + 1) + "  转码中");
    }

    @Override
    public void onClick(View v) {
        if (transcoded) {
            super.onClick(v);
        } else {
            ToastUtils.show(getContext(), "音频转码中，请稍后再听");
        }
    }
}
