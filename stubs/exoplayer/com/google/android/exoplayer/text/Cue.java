// Stand-in for ExoPlayer r1's com.google.android.exoplayer.text.Cue (not served here): one caption
// text, as VideoPlayer takes it from MediaPlayer's timed text.
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
