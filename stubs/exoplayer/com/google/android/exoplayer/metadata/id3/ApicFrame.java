// Stand-in for ExoPlayer r1's com.google.android.exoplayer.metadata.id3.ApicFrame (not served here):
// an ID3 frame with the fields BroadcastTvView logs.
package com.google.android.exoplayer.metadata.id3;

public final class ApicFrame extends Id3Frame {
    public String mimeType;
    public String description;
}
