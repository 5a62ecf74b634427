// Stand-in for ExoPlayer r1's com.google.android.exoplayer.MediaCodecTrackRenderer (not served
// here): only its decoder failure type with the fields the video views read.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {
        public String mimeType;
        public boolean secureDecoderRequired;
        public String decoderName;
    }
}
