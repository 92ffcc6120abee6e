/*
 * Wraps an ExoPlayer with four renderer slots for VideoView. A RendererBuilder gets this object
 * and hands the renderers back to setRenderers, which keeps the video renderer, sends it the
 * surface and prepares the engine. The engine's callbacks come back here. State changes are
 * deduplicated in maybeReportPlayerState, while errors and video size changes go straight to every
 * PlayerCoreListener. Cues go to the single SubtitleListener if one is set.
 */
package com.jalvelia.excalibur.player;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer for VideoView. The renderers come from a RendererBuilder, which hands them to
 * setRenderers; rendererBuildingState is 1 (none), 2 (building) or 3 (built). State changes reach
 * the listeners as (playWhenReady, state), with state 2 while the renderers are being built.
 */
public class PlayerCore implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, TextRenderer {

    /** Renderer slots: 0 video, 1 audio, 2 text, 3 unused. */
    static final int RENDERER_COUNT = 4;

    /**
     * Created once and not replaced; the renderers for it arrive later through setRenderers.
     */
    public final ExoPlayer exoPlayer;
    public final RendererBuilder rendererBuilder;
    /**
     * Created on the constructing thread, which therefore needs a Looper.
     */
    public final Handler eventHandler;
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during a callback.
     */
    public final CopyOnWriteArrayList<PlayerCoreListener> listeners;
    public SubtitleListener subtitleListener;
    public MetadataListener metadataListener;
    public InfoListener infoListener;

    /**
     * Starts at 1; setRenderers sets 3 and an error sets it back to 1.
     */
    public int rendererBuildingState;
    /** The format of the video being played; the engine reports none. */
    public Object videoFormat;
    /**
     * Null until setRenderers; pushSurface does nothing while it is null.
     */
    public TrackRenderer videoRenderer;
    public String[][] trackNames;
    /**
     * Sent to the video renderer by pushSurface; setting this field alone changes nothing until
     * pushSurface is called.
     */
    public Surface surface;
    public boolean backgrounded;
    public int videoTrackToRestore;
    /**
     * The track chosen per renderer type, indexed by the slot numbers 0 to 3.
     */
    public final int[] selectedTracks;

    /**
     * The last pair sent to the listeners, compared against the current state so repeats are not
     * sent.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState;

    public PlayerCore(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        exoPlayer.addListener(this);
        eventHandler = new Handler();
        listeners = new CopyOnWriteArrayList<PlayerCoreListener>();
        selectedTracks = new int[RENDERER_COUNT];
        rendererBuildingState = 1;
        // With this baseline and false for playWhenReady, the first report fires only when the
        // state differs from (false, idle).
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    }

    /** Called by the RendererBuilder: keeps the video renderer, pushes the surface and prepares. */
    public void setRenderers(TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        // Slot 0 holds the video renderer, so the builder must order the array by slot.
        videoRenderer = renderers[0];
        // The surface message is queued before prepare and does not block the caller.
        pushSurface(false);
        rendererBuildingState = 3;
        // Prepared after the state is set to 3, so a state report raised by prepare no longer
        // reads as preparing.
        exoPlayer.prepare(renderers);
    }

    public void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            // The blocking form waits until the playback thread has handled the message; the other
            // only queues it.
            exoPlayer.blockingSendMessage(videoRenderer,
                    MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            exoPlayer.sendMessage(videoRenderer,
                    MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    public void pushTrackSelection(int type) {
        // The type is a renderer slot index, so only 0 to 3 are valid.
        exoPlayer.setSelectedTrack(type, selectedTracks[type]);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    public long getDuration() {
        return exoPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public int getPlaybackState() {
        // While renderers are being built the engine has nothing to report, so preparing is
        // returned in its place.
        if (rendererBuildingState == 2) {
            return ExoPlayer.STATE_PREPARING;
        }
        return exoPlayer.getPlaybackState();
    }

    /** Tells the listeners when playWhenReady or the state differ from what they heard last. */
    public void maybeReportPlayerState() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // For example, a move from preparing to ready with playWhenReady true sends one
        // onStateChanged, and a repeat of the same pair sends nothing.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (PlayerCoreListener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The arguments are ignored and the state is re-read through getPlaybackState, so the
        // building override applies.
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(Exception error) {
        // Marks the renderers as not built before the listeners hear of the error.
        rendererBuildingState = 1;
        for (PlayerCoreListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        for (PlayerCoreListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues are dropped when no subtitle listener is set.
        if (subtitleListener != null) {
            subtitleListener.onCues(cues);
        }
    }

    /**
     * buildRenderers receives the player, whose setRenderers takes the result; cancel stops a
     * build under way.
     */
    public interface RendererBuilder {
        void buildRenderers(PlayerCore player);

        void cancel();
    }

    public interface PlayerCoreListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /** Set by VideoView; the engine reports no extra information. */
    public interface InfoListener {
    }

    public interface SubtitleListener {
        void onCues(List<Cue> cues);
    }

    public interface MetadataListener {
        void onMetadata(Map<String, Object> metadata);
    }
}
