// Stand-in for ExoPlayer r1's com.google.android.exoplayer.audio.AudioCapabilitiesReceiver (not
// served here): only its listener interface, which BroadcastTvView implements.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
