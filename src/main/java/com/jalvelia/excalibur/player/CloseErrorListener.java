/*
 * Volley error handler for a close request on the media server: it logs the failure and still runs
 * the completion callback, if one was given, so the caller's next step goes ahead.
 */
package com.jalvelia.excalibur.player;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CloseErrorListener implements Response.ErrorListener {
    final VideoUrlLoader loader;
    final VideoUrlLoader.CompletionCallback callback;

    CloseErrorListener(VideoUrlLoader loader, VideoUrlLoader.CompletionCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VideoUrlLoader.logger.warn("close faild. error = {}", error.toString());
        // Unlike the success handler, this path leaves loader.opened unchanged.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
