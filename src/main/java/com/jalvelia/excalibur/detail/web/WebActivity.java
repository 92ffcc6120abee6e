/*
 * A screen that shows RefreshableWebFragment as its content; launch starts it with the page URL
 * and a genre string as extras.
 */
package com.jalvelia.excalibur.detail.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.excalibur.ui.ContentActivity;

public class WebActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentFragment(RefreshableWebFragment.class);
    }

    public static void launch(Context context, String url, String genre) {
        final Intent intent = new Intent(context, WebActivity.class);
        // The keys "url" and "genre" match those used by WebDetailActivity.launch, and LinkHandler
        // passes the URL host as the genre.
        intent.putExtra("url", url);
        intent.putExtra("genre", genre);
        context.startActivity(intent);
    }
}
