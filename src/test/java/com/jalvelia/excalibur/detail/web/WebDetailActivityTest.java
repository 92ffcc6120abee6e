package com.jalvelia.excalibur.detail.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.detail.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A featured web detail page: its http links open a web page, its movie links the movie's detail. */
@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {

    private static final String URL = "http://www.videosite.example/topics/summer.html";

    @Test
    public void loadsThePageAndRoutesItsLinks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class)
                .putExtra("url", URL).putExtra("genre", "专题");
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        // The WebView comes from a fragment committed on the main looper, so the looper is idled
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container).getView();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("专题", activity.toolbar.getTitle().toString());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.tudou.example/news/3.html"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.tudou.example/news/3.html", web.getStringExtra("url"));
        assertEquals("www.tudou.example", web.getStringExtra("genre"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "jalvelia://movies/5"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("movie_id", -1));
        // The query after the id is ignored: movies/7?from=topic gives movie_id 7.
        assertTrue(client.shouldOverrideUrlLoading(webView, "jalvelia://movies/7?from=topic"));
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra("movie_id", -1));
        // A movie link without an id opens nothing and leaves the page as it is.
        assertTrue(client.shouldOverrideUrlLoading(webView, "jalvelia://movies"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other link stays in this page.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.videosite.example/topics/2.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
