// Stand-in for ExoPlayer r1's com.google.android.exoplayer.text.CaptionStyleCompat (not served
// here): the caption colours SubtitleLayout draws with, default or taken from the user's settings.
package com.google.android.exoplayer.text;

import android.graphics.Color;
import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK);

    public final int foregroundColor;
    public final int backgroundColor;

    private CaptionStyleCompat(int foregroundColor, int backgroundColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle style) {
        return new CaptionStyleCompat(style.foregroundColor, style.backgroundColor);
    }
}
