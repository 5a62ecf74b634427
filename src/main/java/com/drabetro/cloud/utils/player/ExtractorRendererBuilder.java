/*
 * Plays any URI the platform MediaPlayer can open by handing it to VideoPlayer.setSource together
 * with the user agent that the HTTP requests should carry.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;
import android.net.Uri;

public class ExtractorRendererBuilder implements VideoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        player.setSource(context, uri, userAgent);
    }
}
