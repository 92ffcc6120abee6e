/*
 * Checks the derived values of Movie on hand-built objects, with no server involved: poster size
 * read from the poster URL, the update text from the episode counts, the first and last episode
 * index over the sources, episode lookup, source search and the names shown for sources.
 */
package com.jalvelia.excalibur.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {

    /**
     * Builds a Source with one Episode per given index, in the given order; a playMode of 0 marks
     * the sources the tests treat as native.
     */
    private static Source source(String name, int playMode, int... indexes) {
        Source source = new Source();
        source.name = name;
        source.playMode = playMode;
        source.episodes = new Episode[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            source.episodes[i] = new Episode();
            source.episodes[i].index = indexes[i];
        }
        return source;
    }

    @Test
    public void posterSizeComesFromTheName() {
        Movie movie = new Movie();
        movie.poster = "http://img.example/a_640x360.jpeg";
        // The size is read from the "_640x360" part of the file name, width then height.
        assertArrayEquals(new int[]{640, 360}, movie.getPosterSize());

        movie.poster = "http://img.example/plain.jpeg";
        // Without a size in the name, the poster falls back to full width and its own height.
        assertArrayEquals(new int[]{ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT}, movie.getPosterSize());
    }

    @Test
    public void updateInfoTellsPreviewSerialAndComplete() {
        Movie movie = new Movie();
        // With both counts left at zero the movie counts as a preview.
        assertEquals("预告片", movie.getUpdateInfo());
        movie.episodeCount = 12;
        movie.totalEpisodeCount = 24;
        // 12 of 24 episodes gives the serial text with the count reached; equal counts give the
        // complete text.
        assertEquals("更新至第12集", movie.getUpdateInfo());
        movie.episodeCount = 24;
        assertEquals("24集全", movie.getUpdateInfo());
    }

    @Test
    public void firstAndLastEpisodeCountOnlyNativeSources() {
        Movie movie = new Movie();
        movie.sources = new Source[]{source("youku.com", 0, 2, 3, 4), source("qq.com", 0, 1, 2),
                source("web", 1, 0, 9)};
        // Only the two playMode 0 sources count: their indexes 2,3,4 and 1,2 give 1 and 4, while
        // the web source's 0 and 9 are ignored.
        assertEquals(1, movie.getFirstEpisodeIndex());
        assertEquals(4, movie.getLastEpisodeIndex());
        // Source 1 (qq.com) has episodes 1 and 2 only, so episode 3 is null rather than taken from
        // another source.
        assertNull(movie.getEpisode(1, 3));
        assertEquals(1, movie.indexOfSource("qq.com"));
        // A name no source has yields index 0, the first source, not -1.
        assertEquals(0, movie.indexOfSource("nowhere.com"));
    }

    @Test
    public void displayNamePrefersGivenNameThenKnownHost() {
        Movie movie = new Movie();
        Source named = source("youku.com", 0);
        named.displayName = "自有";
        movie.sources = new Source[]{named, source("YOUKU.COM", 0), source("x.org", 0)};
        // A given displayName wins; otherwise the host is matched regardless of case ("YOUKU.COM"
        // still maps), and an unknown host gets the unknown-source text.
        assertArrayEquals(new CharSequence[]{"自有", "优酷", "未知源"}, movie.getSourceDisplayNames());
        movie.sources = new Source[0];
        // With no sources the method returns null instead of an empty array.
        assertNull(movie.getSourceDisplayNames());
    }
}
