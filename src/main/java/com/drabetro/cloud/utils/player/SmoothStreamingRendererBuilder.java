/*
 * Builder for SmoothStreaming sources whose constructor keeps none of its arguments, so
 * buildRenderers never sees a URL, a user agent or DRM data.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;

/**
 * MediaPlayer plays no SmoothStreaming: preparing reports an unsupported-type error.
 */
public class SmoothStreamingRendererBuilder implements VideoPlayer.RendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          SmoothStreamingDrmCallback drmCallback) {
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        // This goes through reportError, which also releases any earlier MediaPlayer.
        player.reportError(new IllegalStateException("Unsupported type: SmoothStreaming"));
    }
}
