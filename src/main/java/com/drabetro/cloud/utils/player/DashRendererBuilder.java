/*
 * Builder for DASH sources whose constructor keeps none of its arguments, so no source ever
 * reaches the player.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;

/**
 * MediaPlayer plays no DASH: preparing reports an unsupported-type error.
 */
public class DashRendererBuilder implements VideoPlayer.RendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, DashDrmCallback drmCallback) {
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        // This goes through reportError, so listeners get the error and then the idle state on the
        // main thread.
        player.reportError(new IllegalStateException("Unsupported type: DASH"));
    }
}
