/*
 * Turns an episode URL into a playable media-server URI in two requests: load fetches the
 * available qualities from the meta URI, then open posts the URL and the selected quality to the
 * action URI and builds the media URI. Results go to the UrlCallback: onQualities when the
 * qualities arrive, then onUrl with the media URI, or onUrl(null) when the input is empty or
 * either request fails. opened is set by a successful open and cleared by CloseSuccessListener,
 * and both requests are tagged with the URL and queued through RequestManager.
 */
package com.jalvelia.excalibur.player;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalvelia.excalibur.data.Qualities;
import com.jalvelia.excalibur.network.GsonRequest;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.mediaserver.MediaServer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoUrlLoader {
    final static Logger logger = LoggerFactory.getLogger(VideoUrlLoader.class);
    /**
     * Filled by a successful load; open reads its selected quality, so open needs a successful
     * load first.
     */
    public Qualities qualities;
    boolean opened;
    /**
     * The url of the last non-empty load, used as the request tag, as the open parameter and as
     * the base of the media URI.
     */
    String url;
    UrlCallback listener;
    Context context;

    public VideoUrlLoader(Context context, UrlCallback listener) {
        this.context = context;
        this.listener = listener;
        this.opened = false;
    }

    public static String buildMediaUri(String url, int quality) {
        logger.debug("buildMediaURI. quality = {}", quality);
        return MediaServer.buildMediaURI(url, quality);
    }

    // Loads the available qualities for the url, then opens it on the media server.
    public final void load(String url) {
        logger.debug("parse url. url = {}", url);
        // An empty url fails at once with onUrl(null) and leaves the previous url in place.
        if (TextUtils.isEmpty(url)) {
            dispatchUrl(null);
        } else {
            this.url = url;
            String metaUri = MediaServer.buildMetaURI(url);
            logger.debug("build meta uri. metaUri = {}", metaUri);
            logger.debug("load qualites. url = {}", metaUri);
            GsonRequest<Qualities> req = new GsonRequest<Qualities>(metaUri, Qualities.class,
                    new Response.Listener<Qualities>() {
                        @Override
                        public void onResponse(Qualities response) {
                            logger.debug("load qualites success. qualities = {}", response.toString());
                            qualities = response;
                            // The qualities are stored and dispatched before open runs, because
                            // open reads them for its parameters and its media URI.
                            dispatchQualities(response);
                            open();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.warn("load qualites failed. error = {}", error.toString());
                    dispatchUrl(null);
                }
            });
            // Tagging with the url puts both requests of one load under the same tag.
            req.setTag(this.url);
            RequestManager.getInstance(context.getApplicationContext()).
                    addToQueueWithTimeout(req, 120000);
        }
    }

    public final void open() {
        logger.debug("open");
        String url = MediaServer.getActionURI();
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        logger.debug("open success.");
                        opened = true;
                        // The media URI combines the loaded url with the numeric value of the
                        // selected quality.
                        dispatchUrl(buildMediaUri(VideoUrlLoader.this.url, qualities.getQuality().getValue()));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.warn("open faild. error = {}", error.toString());
                dispatchUrl(null);
            }
        }) {

            // Volley calls getParams to build the POST form body when the request is sent, so url
            // and quality are read then, not when open is called.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("url", VideoUrlLoader.this.url);
                params.put("quality", String.valueOf(qualities.getQuality().getValue()));
                return params;
            }
        };
        req.setTag(this.url);
        RequestManager.getInstance(context.getApplicationContext()).
                addToQueue(req);
    }

    private void dispatchQualities(Qualities qualities) {
        if (listener != null) {
            listener.onQualities(qualities);
        }
    }

    final void dispatchUrl(String url) {
        if (listener != null) {
            listener.onUrl(url);
        }
    }

    /**
     * Both close handlers run it whether the close request succeeded or failed.
     */
    public interface CompletionCallback {
        public void onComplete();
    }

    public interface UrlCallback {
        public void onQualities(Qualities qualities);
        public void onUrl(String url);
    }
}
