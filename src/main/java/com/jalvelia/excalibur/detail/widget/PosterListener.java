package com.jalvelia.excalibur.detail.widget;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows the loaded poster and blurs the same bitmap into the header background.
 */
public final class PosterListener implements ImageLoader.ImageListener {
    final DetailHeader header;

    public PosterListener(DetailHeader header) {
        this.header = header;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
        // The loader first calls back at once with no bitmap when the poster is not cached yet;
        // only a real bitmap is blurred and shown. The blur starts first, and the poster is shown
        // right away, without waiting for it.
        if (imageContainer.getBitmap() != null) {
            header.new BlurTask(imageContainer.getBitmap()).execute();
            header.posterView.setImageBitmap(imageContainer.getBitmap());
        }
    }
}
