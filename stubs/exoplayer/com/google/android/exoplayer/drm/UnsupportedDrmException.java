// Stand-in for ExoPlayer r1's com.google.android.exoplayer.drm.UnsupportedDrmException (not served
// here): the DRM failure type with the reason the video views read.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public int reason;
}
