// Stand-in for ExoPlayer r1's com.google.android.exoplayer.metadata.id3.GeobFrame (not served here):
// an ID3 frame with the fields BroadcastTvView logs.
package com.google.android.exoplayer.metadata.id3;

public final class GeobFrame extends Id3Frame {
    public String mimeType;
    public String filename;
    public String description;
}
