/*
 * Pins down Utils helpers: millisecond durations become mm:ss or h:mm:ss, strings join with a
 * separator, and URL hosts are extracted.
 */
package com.jalvelia.excalibur.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatDurationSwitchesToHours() {
        // 65999 ms truncates to 65 s, giving 01:05. 3725000 ms is 1 h 2 min 5 s, and the hour is
        // not zero-padded.
        assertEquals("01:05", Utils.formatDuration(65999));
        assertEquals("1:02:05", Utils.formatDuration(3725000));
    }

    @Test
    public void joinAndHost() {
        assertEquals("a,b,c", Utils.join(",", new String[]{"a", "b", "c"}));
        assertEquals("", Utils.join(",", null));
        assertEquals("v.example", Utils.getUrlHost("http://v.example:81/x?y"));
        // Text without a URL scheme yields a null host, not an exception.
        assertNull(Utils.getUrlHost("not a url"));
    }
}
