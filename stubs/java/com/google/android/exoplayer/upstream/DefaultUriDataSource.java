// Stand-in for the ExoPlayer 1 engine's data source (not served by any registry), written from
// this project's callers. It reads nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {

    /**
     * All arguments, the user agent too, are ignored.
     */
    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter,
            String userAgent) {
    }
}
