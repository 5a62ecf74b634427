/*
 * Plays one consultation voice clip through a caller-supplied MediaPlayer and toggles a play or
 * pause icon. Clicks move through three states: while playing they pause, once prepared they
 * resume, and otherwise they reset the player, load the URL and start playback when preparation
 * finishes. Subclasses use the protected label to show their own text.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.ToastUtils;

public class ConsultAudioView extends LinearLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    protected TextView label;
    private ImageView playIcon;
    private MediaPlayer player;
    private String url;
    /**
     * playing is true from a start until a pause or completion; preparing blocks further loads
     * until onPrepared.
     */
    private boolean prepared, preparing, playing;

    public ConsultAudioView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 10, 0, 10);
        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.consult_audio_play);
        addView(playIcon);
        label = new TextView(context);
        label.setPadding(20, 0, 0, 0);
        addView(label);
        setOnClickListener(this);
    }

    public void setPlayer(MediaPlayer player, String url) {
        this.player = player;
        this.url = url;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
    }

    @Override
    public void onClick(View v) {
        if (playing) {
            stopPlay();
        } else if (prepared) {
            startPlay();
        } else if (!preparing) {
            try {
                // Reset returns the shared player to the idle state so that a new data source can
                // be set.
                player.reset();
                player.setDataSource(url);
                preparing = true;
                player.prepareAsync();
            } catch (Exception e) {
                // Cleared so the next click can try loading again.
                preparing = false;
                ToastUtils.show(getContext(), getContext().getString(R.string.load_fail));
            }
        }
    }

    private void startPlay() {
        player.start();
        playing = true;
        playIcon.setImageResource(R.drawable.consult_audio_pause);
    }

    public void stopPlay() {
        if (playing) {
            player.pause();
            playing = false;
        }
        // The icon is reset even when nothing is playing, so callers can stop any view.
        playIcon.setImageResource(R.drawable.consult_audio_play);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        startPlay();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With prepared still true, the next click plays the clip again instead of pausing it.
        playing = false;
        playIcon.setImageResource(R.drawable.consult_audio_play);
    }
}
