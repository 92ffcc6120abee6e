package com.jalvelia.excalibur.detail.web;

import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.ui2.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkHandler extends com.jalvelia.excalibur.ui.WebFragment {
    private static final Logger logger = LoggerFactory
            .getLogger(LinkHandler.class);

    /**
     * Returning true means the link was handled here. Returning false leaves it to the base web
     * fragment.
     */
    @Override
    protected final boolean shouldOverrideUrl(String url) {
        boolean result = false;
        if (url.startsWith("http://")) {
            WebActivity.launch(getActivity(), url, Utils.getUrlHost(url));
            result = true;
        } else {
            if (url.startsWith("jalvelia://movies")) {
                // the movie id is the last path segment
                int movieId = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
                DetailActivity.start(getActivity(), movieId);
                result = true;
            }
        }

        return result;
    }
}
