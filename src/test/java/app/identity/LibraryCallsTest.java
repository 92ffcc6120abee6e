/*
 * Robolectric tests of AndroidIdSource and Logger2 through their public fields and calls. entry
 * and data build the inputs: data puts one record with the given count under the key android_id,
 * and the given entries in a mutable list. The source test follows one source through a sequence
 * of loads, so each step depends on the ones before it; the logger test flips the static
 * Logger2.enabled and restores it.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import app.logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library calls of app.identity and app.logging. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private static IdentityEntry entry(String key) {
        IdentityEntry entry = new IdentityEntry();
        entry.key = key;
        return entry;
    }

    private static IdentityData data(int count, IdentityEntry... entries) {
        IdentityData data = new IdentityData();
        data.records = new HashMap<>();
        IdentityRecord record = new IdentityRecord();
        record.count = count;
        data.records.put("android_id", record);
        data.entries = new ArrayList<>(Arrays.asList(entries));
        return data;
    }

    @Test
    public void androidIdSourceReadsTheDevicesIdAndLoadsItsOwnEntries() {
        Context context = RuntimeEnvironment.getApplication();
        // The id is written into the shadow secure settings first, so readId must return exactly
        // this value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AndroidIdSource source = new AndroidIdSource(context);
        assertEquals("9774d56d682e549c", source.readId());

        assertTrue(source.isStale());
        IdentityEntry mine = entry("android_id");
        // Only the entry keyed android_id is kept; the serial entry is dropped, and a record with
        // count 20 still leaves the source stale.
        source.load(data(20, mine, entry("serial")));
        assertEquals(Arrays.asList(mine), source.entries);
        assertTrue(source.isStale());

        // A later load replaces the record and adds to the entries.
        IdentityEntry next = entry("android_id");
        source.load(data(21, next));
        assertEquals(Arrays.asList(mine, next), source.entries);
        assertFalse(source.isStale());

        // Data with no android_id record clears cached and makes the source stale again.
        IdentityData none = new IdentityData();
        none.records = new HashMap<>();
        source.load(none);
        assertNull(source.cached);
        assertTrue(source.isStale());
    }

    @Test
    public void loggerTouchesTheExceptionOnlyWhileEnabled() {
        try {
            // Disabled, a null exception passes through every level; enabled, verbose and error
            // use it, so null throws while a real exception logs.
            Logger2.enabled = false;
            logAll(null);
            Logger2.enabled = true;
            logAll(new IOException("disk full"));
            assertThrows(NullPointerException.class, () -> Logger2.verbose("tag", "msg", null));
            assertThrows(NullPointerException.class, () -> Logger2.error("tag", "msg", null));
        } finally {
            // enabled is static, so it goes back to false for the other tests even when an assert
            // fails.
            Logger2.enabled = false;
        }
    }

    private static void logAll(Exception e) {
        Logger2.verbose("tag", "msg", e);
        Logger2.debug("tag", "msg", e);
        Logger2.info("tag", "msg", e);
        Logger2.warn("tag", "msg", e);
        Logger2.error("tag", "msg", e);
    }
}
