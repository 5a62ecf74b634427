// Stand-in for ExoPlayer r1's com.google.android.exoplayer.audio.AudioCapabilities (not served
// here): the value handed to AudioCapabilitiesReceiver.Listener.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
