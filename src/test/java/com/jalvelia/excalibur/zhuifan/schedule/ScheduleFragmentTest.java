/*
 * Opens MainActivity's zhuifan section and checks the schedule list built from the schedules
 * answer. Movies are grouped by the weekday of their publish time, starting before today, two to a
 * row. Only a day's first row carries the weekday title, and the list scrolls so today's first row
 * is on top. row builds a row through the adapter and asserts its title colour in the same call,
 * while cell and update read the two grid items. The second test seeds Volley's cache with a
 * hand-built answer so that every date is fixed around a known Sunday.
 */
package com.jalvelia.excalibur.zhuifan.schedule;

import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.main.MainActivity;
import com.jalvelia.excalibur.network.RequestManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zhuifan section: the week's schedule, two movies a row under weekday titles. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    /**
     * The cache key of the schedule request. It must match the request's URL for the seeded entry
     * to be used.
     */
    private static final String URL = "http://api.anime-schedule.example/data/schedules.json";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday is 0.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * The expected colours of a movie's update line.
     */
    private static final int RED = 0xfff52436, GREY = 0xff9e9e9e;
    /**
     * The JSON times are in seconds, so a day is 86400.
     */
    private static final long DAY_SECONDS = 24 * 3600;

    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private void open(int rows) {
        activity = TestSupport.openSection(1);
        list = activity.findViewById(R.id.listview);
        // Waits until both the row count and the list's visibility match.
        idleUntil(() -> list.getCount() == rows && list.getVisibility() == View.VISIBLE);
    }

    /** Row i as "title|left|right" ("" for what is hidden), its title's colour checked: highlighted only for today. */
    private String row(int i, boolean today) {
        // Builds the row from the adapter instead of reading an attached child, so rows scrolled
        // off screen can be checked too.
        View row = list.getAdapter().getView(i, null, list);
        TextView title = row.findViewById(R.id.tv_section_title);
        if (title.getVisibility() == View.VISIBLE) {
            // Today's title has one colour and every other day's title another.
            assertEquals(today ? 0xff0092ff : 0xff666666, title.getCurrentTextColor());
        }
        return (title.getVisibility() == View.VISIBLE ? title.getText() : "") + "|" + cell(row, R.id.schedule_griditem01)
                + "|" + cell(row, R.id.schedule_griditem02);
    }

    private static String cell(View row, int cellId) {
        View cell = row.findViewById(cellId);
        return cell.getVisibility() != View.VISIBLE ? "" : ((TextView) cell.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The update text of row i's left (0) or right (1) movie. */
    private TextView update(int i, int side) {
        View row = list.getAdapter().getView(i, null, list);
        return row.findViewById(side == 0 ? R.id.schedule_griditem01 : R.id.schedule_griditem02).findViewById(R.id.tv_update_info);
    }

    @Test
    public void showsTheWeekFromYesterdayWithTodayHighlightedAndOpensADetail() {
        open(5);
        // Calendar counts Sunday as 1, so subtracting 1 gives the WEEKDAYS index.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String[] movies = {"猫咪咖啡馆|", "星之旅人|夏日回响", "机甲黎明|", "樱花学园|", "龙之谷物语|"};
        for (int i = 0; i < 5; i++) {
            // (today + i + 6) % 7 steps back one day from today and then forward i days. On a
            // Wednesday (3), row 0 gives (3+0+6)%7 = 2, 周二. Row 1 is today because yesterday has
            // only one movie.
            assertEquals(WEEKDAYS[(today + i + 6) % 7] + "|" + movies[i], row(i, i == 1));
        }
        // The list scrolls to today's row, position 1.
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("更新至第8集", update(1, 0).getText().toString());
        assertEquals("预告片", update(4, 0).getText().toString());
        // Updated 1 day ago: red; 6 days ago: grey.
        assertEquals(RED, update(0, 0).getCurrentTextColor());
        assertEquals(GREY, update(2, 0).getCurrentTextColor());

        // getChildAt counts from the first visible row, so child 0 is position 1, today's left
        // movie, id 1.
        list.getChildAt(0).findViewById(R.id.schedule_griditem01).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("movie_id", -1));
    }

    @Test
    public void onASundayTheWeekStartsOnFridayAndTodaysThirdMovieTakesARowOfItsOwn() {
        Calendar sunday = Calendar.getInstance();
        sunday.set(2026, Calendar.MARCH, 1, 12, 0, 0); // a Sunday
        // Milliseconds are divided by 1000 because the JSON holds seconds.
        long date = sunday.getTimeInMillis() / 1000;
        sunday.add(Calendar.DATE, -2);
        sunday.set(Calendar.HOUR_OF_DAY, 0);
        // since is midnight two days before the date, on the Friday.
        long since = sunday.getTimeInMillis() / 1000;
        // Given out of order; updated exactly at midnight two days before is not red, a second later is.
        String items = movie(17, "周一番", date + DAY_SECONDS, 0) + "," + movie(14, "周日甲", date, since) + ","
                + movie(11, "周四番", date - 3 * DAY_SECONDS, 0) + "," + movie(15, "周日乙", date + 7 * DAY_SECONDS, since + 1) + ","
                + movie(13, "周六番", date - DAY_SECONDS, 0) + "," + movie(16, "周日丙", date, 0) + ","
                + movie(12, "周五番", date - 2 * DAY_SECONDS, 0);
        // Volley answers from its cache when the entry is fresh.
        Cache cache = RequestManager.getInstance(RuntimeEnvironment.getApplication()).requestQueue.getCache();
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = ("{\"data\":{\"date\":" + date + ",\"items\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8);
        // Maximum ttl and softTtl mean the entry neither expires nor triggers a background
        // refresh.
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = new HashMap<>();
        entry.allResponseHeaders = new ArrayList<>();
        cache.put(URL, entry);
        // The entry is removed in finally, so later tests fetch from the server again even if open
        // fails.
        try {
            open(6);
        } finally {
            cache.remove(URL);
        }
        // Days run Friday to Thursday by weekday alone. 周日乙, published a week after the date,
        // still lands on Sunday, and 周四番, three days before the date, comes last as Thursday.
        // Sunday's third movie fills a new row with no title.
        String[] rows = {"周五|周五番|", "周六|周六番|", "周日|周日甲|周日乙", "|周日丙|", "周一|周一番|", "周四|周四番|"};
        for (int i = 0; i < 6; i++) {
            assertEquals(rows[i], row(i, i == 2));
        }
        // The scroll puts Sunday's first row, position 2, at the top.
        assertEquals(2, list.getFirstVisiblePosition());
        // The left movie is 周日甲 (updatedAt = since) and the right one is 周日乙 (since + 1).
        assertEquals(GREY, update(2, 0).getCurrentTextColor());
        assertEquals(RED, update(2, 1).getCurrentTextColor());
    }

    /**
     * Builds one item's JSON by concatenation with the title unescaped, so titles must contain no
     * quotes or backslashes. The episode counts are fixed at 1 of 2.
     */
    private static String movie(int id, String title, long publishAt, long updatedAt) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"publishAt\":" + publishAt + ",\"updatedAt\":" + updatedAt
                + ",\"episodeCount\":1,\"totalEpisodeCount\":2}";
    }
}
