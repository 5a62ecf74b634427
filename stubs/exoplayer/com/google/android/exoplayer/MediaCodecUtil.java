// Stand-in for ExoPlayer r1's com.google.android.exoplayer.MediaCodecUtil (not served here): only
// its decoder query failure type.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
