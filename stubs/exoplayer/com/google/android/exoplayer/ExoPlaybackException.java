// Stand-in for ExoPlayer r1's com.google.android.exoplayer.ExoPlaybackException (not served here):
// the playback failure type the video views test for.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
