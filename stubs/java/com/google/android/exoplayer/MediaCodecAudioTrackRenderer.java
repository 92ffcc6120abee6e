// Stand-in for the ExoPlayer 1 engine's audio renderer (not served by any registry), written from
// this project's callers. It decodes and plays nothing and reports no audio events.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /**
     * Declares no callbacks here.
     */
    public interface EventListener {
    }

    /** drmSessionManager: the callers pass none. */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
    }
}
