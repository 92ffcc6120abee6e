/*
 * Builds Qualities the way Gson parses the media server's answer and checks which stream the
 * player starts with. From the assertions, quality 1 is 流畅, 2 is 标清 and 3 is 高清. setQuality writes
 * the chosen number to the "play_quality" preference, and later Qualities objects read it back.
 */
package com.jalvelia.excalibur.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.jalvelia.excalibur.ui2.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which quality the player starts with: the saved one when offered, else 标清, then 高清, then 流畅. */
@RunWith(RobolectricTestRunner.class)
public class QualitiesTest {

    /** As the media server's meta address answers. */
    private static Qualities offered(int... qualities) {
        StringBuilder streams = new StringBuilder();
        for (int quality : qualities) {
            // Joins the stream objects with commas; for (1, 3) the list is
            // {"quality":1},{"quality":3}.
            streams.append(streams.length() == 0 ? "" : ",").append("{\"quality\":").append(quality).append('}');
        }
        return new Gson().fromJson("{\"mode\":\"normal\",\"streams\":[" + streams + "]}", Qualities.class);
    }

    @Test
    public void withNothingSavedThePreferredOfferedQualityIsTaken() {
        assertEquals("标清", offered(1, 2, 3).getStrQuality());
        assertEquals("高清", offered(1, 3).getStrQuality());
        // The index is the position in the offered list: 高清 (3) is at position 1 of (1, 3).
        assertEquals(1, offered(1, 3).getQualityIndex());
        assertEquals("流畅", offered(1).getStrQuality());
        // Nothing offered: the fallback matches no stream.
        assertEquals(-1, offered().getQualityIndex());
        assertNull(offered().getQuality());
    }

    @Test
    public void theSavedQualityIsKeptForEveryMovieWhereItIsOffered() {
        Qualities first = offered(1, 2, 3);
        // getQuality(2) is the third stream, quality 3, and setting it stores that number and not
        // the position.
        first.setQuality(first.getQuality(2));
        assertEquals(3, SettingsPrefs.current.prefs.getInt("play_quality", -1));

        assertEquals("高清", offered(3, 1).getStrQuality());
        // The saved 3 is offered first here, so it is taken at position 0 even though 标清 is not
        // offered at all.
        assertEquals(0, offered(3, 1).getQualityIndex());
        // Not offered here: the default rule applies.
        assertEquals("标清", offered(1, 2).getStrQuality());
    }
}
