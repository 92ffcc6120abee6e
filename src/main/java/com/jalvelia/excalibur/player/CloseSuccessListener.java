/*
 * Volley success handler for a close request on the media server: it marks the owning loader as no
 * longer opened, then runs the completion callback if one was given.
 */
package com.jalvelia.excalibur.player;

import com.android.volley.Response;

final class CloseSuccessListener implements Response.Listener {
    final VideoUrlLoader loader;
    final VideoUrlLoader.CompletionCallback callback;

    CloseSuccessListener(VideoUrlLoader loader, VideoUrlLoader.CompletionCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        VideoUrlLoader.logger.debug("close success.");
        loader.opened = false;
        if (callback != null) {
            callback.onComplete();
        }
    }
}
