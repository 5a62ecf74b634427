/*
 * Adapts android.media.MediaPlayer to an ExoPlayer-style listener contract and reports integer
 * playback states. prepare() releases any earlier player, reports preparing and hands control to
 * the RendererBuilder, which calls either setSource or reportError. setSource builds a new
 * MediaPlayer with this object as every callback, prepares it asynchronously and reports
 * buffering; the MediaPlayer callbacks then drive the ready, buffering, ended and error states.
 * The prepared flag gates calls that MediaPlayer allows only after preparation, while
 * play-when-ready and a seek requested earlier are stored and applied in onPrepared. Errors reach
 * listeners on the main thread, followed by the idle state.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a stream through android.media.MediaPlayer and reports ExoPlayer's states 1 to 5.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnTimedTextListener {

    /**
     * Chooses how a source reaches the player: implementations call setSource to play it or
     * reportError to refuse it.
     */
    public interface RendererBuilder {
        void buildRenderers(VideoPlayer player);
    }

    public interface PlayerEventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface MetadataListener {
        void onCues(List<Cue> cues);

        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * Iteration works on a snapshot, so a listener may add another listener while states are being
     * dispatched without breaking the loop.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> listeners = new CopyOnWriteArrayList<PlayerEventListener>();
    /**
     * Error callbacks are posted here so listeners run on the main thread; release() clears
     * anything still queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoSizeListener videoSizeListener;
    private MetadataListener metadataListener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    private boolean backgrounded;
    /**
     * True only between onPrepared and the next release; MediaPlayer rejects start, pause, seek
     * and position queries before preparation.
     */
    private boolean prepared;
    /**
     * This is a seek requested before preparation. onPrepared applies it when it is above zero,
     * and getCurrentPosition reports it until then.
     */
    private long pendingPosition;
    private int bufferedPercentage;

    public VideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    public void setVideoSizeListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    public void prepare() {
        // Discards any player from an earlier prepare, so a second call starts from a fresh
        // MediaPlayer.
        releaseMediaPlayer();
        setState(ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    void setSource(Context context, Uri uri, String userAgent) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnTimedTextListener(this);
        // MediaPlayer sends these headers with its HTTP requests, so the stream is fetched with
        // the caller's user agent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        try {
            mediaPlayer.setDataSource(context, uri, headers);
            // A surface handed in before this MediaPlayer existed was only stored, so it is
            // attached here.
            applySurface();
            mediaPlayer.prepareAsync();
            // Buffering is reported at once; the ready state follows from onPrepared.
            setState(ExoPlayer.STATE_BUFFERING);
        } catch (Exception e) {
            // Catches setDataSource and prepareAsync failures, such as a URI that cannot be
            // opened; reportError also releases this half-built player.
            reportError(e);
        }
    }

    void reportError(final Exception e) {
        // The player is released synchronously so no further MediaPlayer callbacks arrive, while
        // listeners hear about the error later on the main thread.
        releaseMediaPlayer();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerEventListener listener : listeners) {
                    listener.onPlayerError(e);
                }
                // Listeners see the error first and the idle state after it.
                setState(ExoPlayer.STATE_IDLE);
            }
        });
    }

    private void setState(int state) {
        for (PlayerEventListener listener : listeners) {
            // Each notification carries the current play-when-ready flag along with the new state.
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        applySurface();
    }

    private void applySurface() {
        if (mediaPlayer != null) {
            // Passing null detaches the video output while backgrounded or when the surface is
            // missing or no longer valid; the audio keeps playing.
            mediaPlayer.setSurface(!backgrounded && surface != null && surface.isValid() ? surface : null);
        }
    }

    public void clearSurface() {
        setSurface(null);
    }

    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        applySurface();
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Before preparation only the flag is kept, and onPrepared starts playback if it is still
        // set.
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            // MediaPlayer takes the position as an int of milliseconds.
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingPosition = positionMs;
        }
    }

    public long getDuration() {
        // Returns zero until prepared, because the duration is unknown before then.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public void release() {
        // Drops queued error callbacks so that no listener is called after release.
        mainHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        surface = null;
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    /**
     * Lets an Android MediaController drive this player. start and pause go through
     * setPlayWhenReady, so a press before preparation is remembered, and isPlaying reports that
     * flag rather than asking MediaPlayer.
     */
    private final MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            return (int) VideoPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) VideoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            VideoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return bufferedPercentage;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Returns zero when no MediaPlayer exists.
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Zero means no pending seek, so playback starts from the beginning.
        if (pendingPosition > 0) {
            mp.seekTo((int) pendingPosition);
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(ExoPlayer.STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(ExoPlayer.STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(ExoPlayer.STATE_READY);
        }
        // Only buffering start and end change the reported state; other info codes are ignored.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new IOException("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion and
        // no ended state follows the error.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Kept for getBufferedPercentage and for the MediaController's buffer bar.
        bufferedPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (videoSizeListener != null) {
            // MediaPlayer reports no rotation or pixel aspect, so zero degrees and square pixels
            // are passed.
            videoSizeListener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (metadataListener != null) {
            // A null text yields an empty cue list, which clears the shown subtitle; otherwise the
            // whole text becomes one cue.
            metadataListener.onCues(text == null ? Collections.<Cue>emptyList()
                    : Collections.singletonList(new Cue(text.getText())));
        }
    }
}
