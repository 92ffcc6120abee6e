/*
 * Works on the play and search record models against the app's database under Robolectric. Both
 * kinds are looked up by a key (movie id or keyword) with findOrCreate, which returns an unsaved
 * record that isNew when nothing matches. saveWithTimestamp stores the record and stamps it,
 * getAll lists records newest first, and delete removes a record. The short sleeps between saves
 * keep the timestamps distinct, so the expected order does not depend on timing.
 */
package com.jalvelia.excalibur.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play and search records on the app's database (the ORM replacement of stubs/). */
@RunWith(RobolectricTestRunner.class)
public class RecordModelTest {

    /**
     * Saves a play record for the movie id and sleeps 5 ms, so the next record saved gets a
     * strictly later timestamp.
     */
    private static PlayRecord saved(int movieId) throws InterruptedException {
        PlayRecord record = PlayRecord.findOrCreateByMovieId(movieId);
        record.saveWithTimestamp();
        Thread.sleep(5); // the next save gets a later timestamp
        return record;
    }

    @Test
    public void playRecordIsNewUntilSavedThenFoundAndUpdated() {
        // Nothing is stored for movie 7 yet, so a new record carrying that id comes back.
        PlayRecord record = PlayRecord.findOrCreateByMovieId(7);
        assertTrue(record.isNew());
        assertEquals(7, record.movieId);
        record.name = "星之旅人";
        record.source = "youku.com";
        record.episode = 3;
        record.position = 5000;
        record.duration = 5000;
        // The id returned by the save is the one a later lookup must find.
        Long id = record.saveWithTimestamp();

        assertFalse(record.isNew());
        PlayRecord found = PlayRecord.findOrCreateByMovieId(7);
        assertEquals(id, found.getId());
        assertEquals("星之旅人", found.name);
        assertEquals("youku.com", found.source);
        assertEquals(3, found.episode);
        // createdAt survives the round trip, so the stored record is the same row.
        assertEquals(record.createdAt, found.createdAt);
        // Position 5000 of duration 5000 means the whole video was played, which counts as
        // finished.
        assertTrue(found.isFinished());

        found.position = 4000;
        found.saveWithTimestamp();
        // Saving the found record again updates its row instead of adding a second one; with
        // position 4000 of 5000 it is no longer finished.
        assertEquals(1, PlayRecord.getAll().size());
        assertFalse(PlayRecord.findByMovieId(7).isFinished());
    }

    @Test
    public void unknownDurationIsNeverFinished() {
        // A new record has no duration, so any position, here 1000, still is not finished.
        PlayRecord record = new PlayRecord();
        record.position = 1000;
        assertFalse(record.isFinished());
    }

    @Test
    public void playRecordsNewestFirstAndDeleted() throws InterruptedException {
        PlayRecord first = saved(1);
        PlayRecord second = saved(2);
        assertEquals(List.of(2, 1), movieIds(PlayRecord.getAll()));

        // Resaving the older record moves it ahead, so the order follows the latest save rather
        // than creation.
        first.saveWithTimestamp();
        assertEquals(List.of(1, 2), movieIds(PlayRecord.getAll()));

        second.delete();
        // After delete the record is new again, and a lookup by its movie id finds nothing.
        assertTrue(second.isNew());
        assertNull(PlayRecord.findByMovieId(2));
        assertEquals(List.of(1), movieIds(PlayRecord.getAll()));
    }

    @Test
    public void searchRecordsByExactKeywordNewestFirst() throws InterruptedException {
        SearchRecord sea = SearchRecord.findOrCreateByKeyword("海");
        assertTrue(sea.isNew());
        sea.saveWithTimestamp();
        Thread.sleep(5);
        // A keyword containing an apostrophe is stored and later matched exactly.
        SearchRecord quoted = SearchRecord.findOrCreateByKeyword("it's");
        quoted.saveWithTimestamp();
        Thread.sleep(5);
        assertEquals(List.of("it's", "海"), keywords(SearchRecord.getAll()));

        // A longer keyword that starts with a stored one is not a match, so lookup is by the exact
        // keyword only.
        assertTrue(SearchRecord.findOrCreateByKeyword("海贼").isNew());
        assertEquals(quoted.getId(), SearchRecord.findOrCreateByKeyword("it's").getId());
        SearchRecord again = SearchRecord.findOrCreateByKeyword("海");
        assertEquals(sea.getId(), again.getId());
        // Resaving the older search moves it back to the front of the newest-first list.
        again.saveWithTimestamp();
        assertEquals(List.of("海", "it's"), keywords(SearchRecord.getAll()));

        again.delete();
        assertEquals(List.of("it's"), keywords(SearchRecord.getAll()));
    }

    private static List<Integer> movieIds(List<PlayRecord> records) {
        return records.stream().map(r -> r.movieId).collect(Collectors.toList());
    }

    private static List<String> keywords(List<SearchRecord> records) {
        return records.stream().map(r -> r.keyword).collect(Collectors.toList());
    }
}
