/*
 * Pairs one episode item with the VideoUrlLoader that resolves and opens its url, the loader's
 * results going to urlCallback. close releases an opened url by a form POST to the media server's
 * action URI with the url and a "close" action, queued on the shared request queue. The success
 * and the error listener both get the loader and the completion callback.
 */
package com.jalvelia.excalibur.player;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalvelia.excalibur.data.Episode;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.mediaserver.MediaServer;

import java.util.HashMap;
import java.util.Map;

/**
 * One episode in the player: its item, the loader that resolves and opens its url on the media
 * server, and the callback the loader's results go to.
 */
public class Episode2 {
    /**
     * Used only to reach the application-wide request queue.
     */
    final Context context;
    public final Episode item;
    public VideoUrlLoader loader;
    public VideoUrlLoader.UrlCallback urlCallback;

    public Episode2(Context context, Episode item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Releases the url opened on the media server, then runs the callback (also when closing
     * fails). With nothing opened it runs the callback at once.
     */
    @SuppressWarnings("unchecked")
    public void close(VideoUrlLoader.CompletionCallback callback) {
        // With no loader, or a loader that never opened its url, there is nothing to release on
        // the server.
        if (loader == null || !loader.opened) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        // Copied to a final local so that the anonymous request's getParams can read it.
        final String url = loader.url;
        // For a POST, Volley form-encodes the map from getParams as the request body.
        StringRequest req = new StringRequest(Request.Method.POST, MediaServer.getActionURI(),
                new CloseSuccessListener(loader, callback), new CloseErrorListener(loader, callback)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("url", url);
                params.put("action", "close");
                return params;
            }
        };
        // Tagged with the url, so requests for this url can be found or cancelled by tag in the
        // queue.
        req.setTag(url);
        RequestManager.getInstance(context.getApplicationContext()).addToQueue(req);
    }
}
