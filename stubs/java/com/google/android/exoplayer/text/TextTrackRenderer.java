// Stand-in for the ExoPlayer 1 engine's subtitle renderer (not served by any registry), written
// from this project's callers. It decodes nothing: once the medium is prepared it hands its output
// an empty list of cues on the given looper.
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.util.Collections;

public class TextTrackRenderer extends TrackRenderer {
    private final TextRenderer textRenderer;
    private final Handler handler;

    public TextTrackRenderer(ExtractorSampleSource source, TextRenderer textRenderer,
            Looper textRendererLooper) {
        this.textRenderer = textRenderer;
        this.handler = new Handler(textRendererLooper);
    }

    @Override
    protected void onPrepared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The only output, once per prepare; ExoPlayer sends parsed cues as playback
                // reaches them.
                textRenderer.onCues(Collections.<Cue>emptyList());
            }
        });
    }
}
