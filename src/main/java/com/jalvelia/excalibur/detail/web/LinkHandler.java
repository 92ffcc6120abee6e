package com.jalvelia.excalibur.detail.web;

import android.net.Uri;

import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.ui2.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkHandler extends com.jalvelia.excalibur.ui.WebFragment {
    private static final Logger logger = LoggerFactory
            .getLogger(LinkHandler.class);

    @Override
    protected final boolean shouldOverrideUrl(String url) {
        boolean result = false;
        if (url.startsWith("http://")) {
            WebActivity.launch(getActivity(), url, Utils.getUrlHost(url));
            result = true;
        } else {
            if (url.startsWith("jalvelia://movies")) {
                // the movie id is the last path segment; a link without one opens nothing
                try {
                    int movieId = Integer.parseInt(Uri.parse(url).getLastPathSegment());
                    DetailActivity.start(getActivity(), movieId);
                } catch (NumberFormatException e) {
                    logger.warn("no movie id in link. url = {}", url);
                }
                // Marked handled even when parsing failed, so a movie link is consumed either way.
                result = true;
            }
        }

        return result;
    }
}
