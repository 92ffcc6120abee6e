// Stand-in for the ExoPlayer 1 engine's bandwidth meter (not served by any registry), written from
// this project's callers. It measures nothing and reports no samples.
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter {

    /**
     * No callbacks, unlike ExoPlayer's bandwidth listener.
     */
    public interface EventListener {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
