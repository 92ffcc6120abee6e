/*
 * Builds the ExoPlayer renderers for one media URI when PlayerCore asks, then hands them back
 * through player.setRenderers along with the bandwidth meter. One extractor sample source reads
 * the URI through a data source that reports its transfers to the meter. The video, audio and text
 * renderers all pull their tracks from that shared source and post their events on the player's
 * eventHandler.
 */
package com.jalvelia.excalibur.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExoRendererBuilder implements PlayerCore.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExoRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(PlayerCore player) {
        // Memory for loaded media is handed out by this allocator in blocks of 65536 bytes.
        DefaultAllocator allocator = new DefaultAllocator(65536);

        // Set up the bandwidth meter
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.eventHandler,
                null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);

        // The last argument is the sample source's requested buffer size in bytes, drawn from the
        // allocator above.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                10485760);
        // No DRM session manager is given, joining may take up to 5000 ms, and the player listener
        // is told once 50 frames have been dropped.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource,
                null,
                true, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, null,
                player.eventHandler,
                player, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                null,
                true, player.eventHandler, player);
        TextTrackRenderer textRenderer = new TextTrackRenderer(sampleSource, player, player
                .eventHandler.getLooper());

        // Slots 0, 1 and 2 are filled below, so RENDERER_COUNT must be at least 3.
        TrackRenderer[] renderers = new TrackRenderer[PlayerCore.RENDERER_COUNT];
        renderers[0] = videoRenderer; // video
        renderers[1] = audioRenderer; // audio
        renderers[2] = textRenderer; // text

        player.setRenderers(renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {
    }

}
