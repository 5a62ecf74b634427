// Stand-in for ExoPlayer r1's com.google.android.exoplayer.metadata.id3.TextInformationFrame (not served here):
// an ID3 frame with the fields BroadcastTvView logs.
package com.google.android.exoplayer.metadata.id3;

public final class TextInformationFrame extends Id3Frame {
    public String description;
}
