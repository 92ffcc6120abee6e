/*
 * Starts the web player activity with a movie, source index and episode index from TestSupport,
 * drains the main looper, then checks what the web view loaded and what the toolbar offers. open
 * builds the activity, and loadedUrl finds the WebView as the root view of the fragment in the
 * content container. Movie 10's source 0 gets a play item with id 0 that ends the activity with
 * result 102, while movie 1's source 1 shows only the page.
 */
package com.jalvelia.excalibur.player.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.data.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web player: the episode's page in a web view; for a web-only source (playMode 1) a play item hands over with 102. */
@RunWith(RobolectricTestRunner.class)
public class WebPlayerActivityTest {

    @Before
    public void setUp() {
        // Each test starts the server through TestSupport before the activity is built.
        TestSupport.startServer();
    }

    private static WebPlayerActivity open(Movie movie, int source, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPlayerActivity.class)
                .putExtra("movie", movie).putExtra("source_index", source).putExtra("episode_index", episode);
        WebPlayerActivity activity = Robolectric.buildActivity(WebPlayerActivity.class, intent).setup().get();
        // Idling runs the posted work, so the page load and the toolbar menu are in place before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loadedUrl(WebPlayerActivity activity) {
        // The fragment's root view is the WebView itself, and its shadow records the last URL that
        // was loaded.
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aWebOnlySourcePlaysItsEpisodePageAndThePlayItemReturns102() throws Exception {
        Movie movie = TestSupport.movie(10);
        WebPlayerActivity activity = open(movie, 0, 1);
        // The episode page's URL is what the web view loads, and it also serves as the toolbar
        // title.
        String url = movie.getEpisode(0, 1).url;
        assertEquals(url, loadedUrl(activity));
        assertEquals(url, activity.toolbar.getTitle().toString());

        Menu menu = activity.toolbar.getMenu();
        assertEquals("播放", menu.findItem(0).getTitle().toString());
        // Running the play item sets result code 102 on the activity and finishes it.
        menu.performIdentifierAction(0, 0);
        assertEquals(102, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNativeSourceShowsItsPageWithoutThePlayItem() throws Exception {
        Movie movie = TestSupport.movie(1);
        // Movie 1's source 1, episode 5, loads that episode's page, but there is no item with id 0
        // in the menu.
        WebPlayerActivity activity = open(movie, 1, 5);
        assertEquals(movie.getEpisode(1, 5).url, loadedUrl(activity));
        assertNull(activity.toolbar.getMenu().findItem(0));
    }
}
