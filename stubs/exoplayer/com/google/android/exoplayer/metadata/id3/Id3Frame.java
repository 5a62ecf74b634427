// Stand-in for ExoPlayer r1's com.google.android.exoplayer.metadata.id3.Id3Frame (not served here):
// an ID3 frame with the fields BroadcastTvView logs.
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
    public String id;
}
