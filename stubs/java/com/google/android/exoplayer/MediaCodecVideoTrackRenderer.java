// Stand-in for the ExoPlayer 1 engine's video renderer (not served by any registry), written from
// this project's callers. It decodes nothing: it keeps the surface it is given and, once the
// medium is prepared, reports a nominal 1280x720 frame to its listener on the event handler.
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        /**
         * Only this callback; ExoPlayer's listener also has dropped-frame and decoder callbacks.
         */
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    Surface surface;

    /** drmSessionManager and frameReleaseTimeHelper: the callers pass none. */
    public MediaCodecVideoTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, int videoScalingMode, long allowedJoiningTimeMs,
            Object frameReleaseTimeHelper, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        // Every other argument is ignored.
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void onPrepared() {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onVideoSizeChanged(1280, 720, 1f);
                }
            });
        }
    }

    @Override
    protected void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
