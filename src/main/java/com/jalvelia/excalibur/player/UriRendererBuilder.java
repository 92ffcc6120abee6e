/*
 * Adapts a url string to ExoRendererBuilder, which takes a Uri. Each RendererBuilder call is
 * forwarded to it unchanged.
 */
package com.jalvelia.excalibur.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.audio.AudioCapabilities;

/**
 * Builds the renderers for a url string (VideoView's content type 2, the default) the way
 * ExoRendererBuilder does for a Uri. The renderers take no audio capabilities.
 */
public final class UriRendererBuilder implements PlayerCore.RendererBuilder {

    private final ExoRendererBuilder builder;

    public UriRendererBuilder(Context context, String userAgent, String url,
            AudioCapabilities audioCapabilities) {
        // The string is parsed as given; the audio capabilities argument is not passed on.
        builder = new ExoRendererBuilder(context, userAgent, Uri.parse(url));
    }

    @Override
    public void buildRenderers(PlayerCore player) {
        builder.buildRenderers(player);
    }

    @Override
    public void cancel() {
        builder.cancel();
    }
}
