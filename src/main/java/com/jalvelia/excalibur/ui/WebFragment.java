/*
 * Shows a page in a WebView built in code and loads the "url" argument once the activity exists.
 * The title is set from the "genre" argument on each resume. Subclasses override shouldOverrideUrl
 * to take links the page navigates to.
 */
package com.jalvelia.excalibur.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page screen. It loads the "url" argument and shows the "genre" argument as
 * its title; each link the page opens is first offered to {@link #shouldOverrideUrl(String)}.
 */
public class WebFragment extends BaseFragment {

    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        webView = new WebView(getActivity());
        // JavaScript is on for every page this fragment loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the link itself.
                return shouldOverrideUrl(url);
            }
        });
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "url" argument gives null here.
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after another screen changes it.
        setFragmentTitle(getArguments().getString("genre"));
    }

    /**
     * Returns true when the link is handled here; false lets the web view load it.
     */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }
}
