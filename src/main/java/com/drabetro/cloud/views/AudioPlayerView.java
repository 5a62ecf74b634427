/*
 * Shows one audio attachment as a play icon and a label, and plays it through a MediaPlayer
 * supplied by the caller. setData chooses between a transcoding notice, which also disables the
 * view, and a numbered label; setMediaPlayer must be called before the first click. The first
 * click loads the URL asynchronously, onPrepared replaces the label with the duration and starts
 * playback, and later clicks toggle pause and play.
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
import com.drabetro.cloud.entities.BrokeItemMediaData;

import java.io.IOException;

public class AudioPlayerView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Zero-based position; the label shows it plus one.
     */
    private final int index;
    private final ImageView playIcon;
    private final TextView label;
    private MediaPlayer player;
    private String url;
    /**
     * preparing is true while prepareAsync is outstanding, so repeated clicks do not load twice;
     * prepared stays true once loading succeeds.
     */
    private boolean preparing, prepared;

    public AudioPlayerView(Context context, int index) {
        super(context);
        this.index = index;
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 10, 0, 10);
        playIcon = new ImageView(context);
        playIcon.setImageResource(R.drawable.broke_audio_play);
        addView(playIcon);
        label = new TextView(context);
        label.setPadding(16, 0, 0, 0);
        addView(label);
        setOnClickListener(this);
    }

    public void setData(BrokeItemMediaData data) {
        // A transcode value of "0" shows the transcoding text and disables the view, so clicks no
        // longer trigger onClick.
        boolean transcoding = "0".equals(data.getTranscode());
        label.setText(transcoding ? getContext().getString(R.string.broke_audio_transcoding)
                : getContext().getString(R.string.broke_audio_label, index + 1));
        setEnabled(!transcoding);
    }

    public void setMediaPlayer(MediaPlayer player, String url) {
        this.player = player;
        this.url = url;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public void onClick(View v) {
        if (prepared) {
            if (player.isPlaying()) pause();
            else play();
        } else if (!preparing) {
            try {
                player.setDataSource(url);
                // Set only after setDataSource succeeds, so an IOException leaves preparing false.
                preparing = true;
                player.prepareAsync();
            } catch (IOException e) {
                label.setText(R.string.broke_audio_fail);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        label.setText(formatTime(mp.getDuration()));
        play();
    }

    private void play() {
        player.start();
        playIcon.setImageResource(R.drawable.broke_audio_pause);
    }

    public void pause() {
        // The icon is reset even when nothing is playing, so callers can pause any view
        // unconditionally.
        if (prepared && player.isPlaying()) player.pause();
        playIcon.setImageResource(R.drawable.broke_audio_play);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playIcon.setImageResource(R.drawable.broke_audio_play);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only failures during loading reset the player and show the failure text; errors after
        // that are swallowed.
        if (preparing) {
            preparing = false;
            mp.reset();
            label.setText(R.string.broke_audio_fail);
        }
        // Returning true keeps MediaPlayer from calling onCompletion after an error.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released together with the view, so it cannot be reused after detaching.
        player.release();
    }

    private static String formatTime(int ms) {
        // Uses whole seconds with unpadded minutes: 125000 ms gives 125 s, shown as "2:05".
        int seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
