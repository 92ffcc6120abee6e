/*
 * Runs VideoUrlLoader against the stub server and collects every callback answer in the order it
 * arrives. load starts the server, stores each onQualities and onUrl answer in a list, and idles
 * until onUrl fires, which ends every load. A known episode yields its qualities and then a URI
 * built by MediaServer.buildMediaURI. An unknown one yields only a null URL.
 */
package com.jalvelia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.data.Qualities;
import com.jalvelia.excalibur.player.VideoUrlLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native media server (stand-in of stubs/) as the app's class loads it, and the loader on it. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

    private static final String EPISODE = "http://www.iqiyi.example/movies/1/5.html";

    @Test
    public void loaderReadsQualitiesThenOpensTheUrl() {
        List<Object> answers = load(EPISODE);
        Qualities qualities = (Qualities) answers.get(0);
        assertEquals(2, qualities.getQualityCount());
        // No saved choice: the default, 2, which this episode offers.
        assertEquals(MediaServer.buildMediaURI(EPISODE, 2), answers.get(1));
    }

    @Test
    public void unknownUrlGivesNoMediaUrl() {
        List<Object> answers = load("http://www.iqiyi.example/movies/1/99.html");
        // Only onUrl fires, with null, so no qualities reach the list.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    private static List<Object> load(String url) {
        TestSupport.startServer();
        List<Object> answers = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag that the wait below reads. A
        // plain local boolean could not be reassigned from inside the callback.
        boolean[] done = {false};
        new VideoUrlLoader(RuntimeEnvironment.getApplication(), new VideoUrlLoader.UrlCallback() {
            @Override
            public void onQualities(Qualities qualities) {
                answers.add(qualities);
            }

            @Override
            public void onUrl(String mediaUrl) {
                answers.add(mediaUrl);
                done[0] = true;
            }
        }).load(url);
        // Without this wait the answers would be read before the load completed.
        TestSupport.idleUntil(() -> done[0]);
        return answers;
    }
}
