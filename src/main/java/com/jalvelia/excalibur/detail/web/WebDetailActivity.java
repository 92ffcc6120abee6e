package com.jalvelia.excalibur.detail.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvelia.excalibur.ui.ContentActivity;

public class WebDetailActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(LinkHandler.class);
    }

    public static void launch(Context context, String url, String genre) {
        final Intent intent = new Intent(context, WebDetailActivity.class);
        // Same extra keys as WebActivity.launch, so both screens receive their page the same way.
        intent.putExtra("url", url);
        intent.putExtra("genre", genre);
        context.startActivity(intent);
    }
}
