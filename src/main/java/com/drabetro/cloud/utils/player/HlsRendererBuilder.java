/*
 * Builder for HLS sources that parses the URL into a Uri and hands it to the same MediaPlayer path
 * as other sources, with no HLS-specific handling.
 */
package com.drabetro.cloud.utils.player;

import android.content.Context;
import android.net.Uri;

public class HlsRendererBuilder implements VideoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        player.setSource(context, Uri.parse(url), userAgent);
    }
}
