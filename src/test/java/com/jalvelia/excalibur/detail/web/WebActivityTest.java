/*
 * Opens WebActivity with a URL and a genre and checks the WebView that its fragment puts into
 * content_container. The WebView must load the URL, the toolbar takes the genre as title, links
 * stay inside the page and the menu's refresh item reloads the page.
 */
package com.jalvelia.excalibur.detail.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.jalvelia.excalibur.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A web page opened from a link: it loads the address, titles itself, and its refresh item reloads. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String URL = "http://www.videosite.example/news/1.html";

    @Test
    public void loadsThePageAndTheRefreshItemReloadsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", URL).putExtra("genre", "www.videosite.example");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Idling lets the fragment transaction run, so the WebView exists and has been asked to
        // load before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment's root view is the WebView itself.
        WebView webView = (WebView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container).getView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(URL, web.getLastLoadedUrl());
        assertEquals("www.videosite.example", activity.toolbar.getTitle().toString());
        // A plain web page loads its own links.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.videosite.example/news/2.html"));

        Menu menu = activity.toolbar.getMenu();
        // The refresh item is looked up by id 0, the id performIdentifierAction uses below.
        assertEquals("刷新", menu.findItem(0).getTitle().toString());
        menu.performIdentifierAction(0, 0);
        // Exactly one reload is counted, and the activity keeps running afterwards.
        assertEquals(1, web.getReloadInvocations());
        assertFalse(activity.isFinishing());
    }
}
