// Stand-in for ExoPlayer r1's com.google.android.exoplayer.ExoPlayer (not served here): only the
// playback state constants that utils.player.VideoPlayer reports over android.media.MediaPlayer.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
