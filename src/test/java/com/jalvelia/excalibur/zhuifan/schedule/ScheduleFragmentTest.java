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

    private static final String URL = "http://api.anime-schedule.example/data/schedules.json";
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final int TODAY = 0xff0092ff, DAY = 0xff666666, RED = 0xfff52436, GREY = 0xff9e9e9e;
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
        idleUntil(() -> list.getCount() == rows && list.getVisibility() == View.VISIBLE);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row's title, or "" when hidden; its colour is checked when it shows. */
    private static String title(View row, int colour) {
        TextView title = row.findViewById(R.id.tv_section_title);
        if (title.getVisibility() != View.VISIBLE) {
            return "";
        }
        assertEquals(colour, title.getCurrentTextColor());
        return title.getText().toString();
    }

    /** The cell's movie title, or "" when hidden. */
    private static String cell(View row, int cellId) {
        View cell = row.findViewById(cellId);
        return cell.getVisibility() != View.VISIBLE ? "" : ((TextView) cell.findViewById(R.id.tv_title)).getText().toString();
    }

    private static TextView update(View row, int cellId) {
        return row.findViewById(cellId).findViewById(R.id.tv_update_info);
    }

    @Test
    public void showsTheWeekFromYesterdayWithTodayHighlightedAndOpensADetail() {
        open(5);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String[] lefts = {"猫咪咖啡馆", "星之旅人", "机甲黎明", "樱花学园", "龙之谷物语"};
        for (int i = 0; i < 5; i++) {
            View row = row(i);
            assertEquals(WEEKDAYS[(today + i + 6) % 7], title(row, i == 1 ? TODAY : DAY));
            assertEquals(lefts[i], cell(row, R.id.schedule_griditem01));
            assertEquals(i == 1 ? "夏日回响" : "", cell(row, R.id.schedule_griditem02));
        }
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("更新至第8集", update(row(1), R.id.schedule_griditem01).getText().toString());
        assertEquals("预告片", update(row(4), R.id.schedule_griditem01).getText().toString());
        // Updated 1 day ago: red; 6 days ago: grey.
        assertEquals(RED, update(row(0), R.id.schedule_griditem01).getCurrentTextColor());
        assertEquals(GREY, update(row(2), R.id.schedule_griditem01).getCurrentTextColor());

        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.schedule_griditem01).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("movie_id", -1));
    }

    @Test
    public void onASundayTheWeekStartsOnFridayAndTodaysThirdMovieTakesARowOfItsOwn() {
        Calendar sunday = Calendar.getInstance();
        sunday.set(2026, Calendar.MARCH, 1, 12, 0, 0); // a Sunday
        long date = sunday.getTimeInMillis() / 1000;
        Calendar midnight = (Calendar) sunday.clone();
        midnight.add(Calendar.DATE, -2);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        long since = midnight.getTimeInMillis() / 1000;
        // Given out of order; "updatedAt" exactly at midnight two days before is not red, a second later is.
        String items = movie(17, "周一番", date + DAY_SECONDS, 0) + "," + movie(14, "周日甲", date, since) + ","
                + movie(11, "周四番", date - 3 * DAY_SECONDS, 0) + "," + movie(15, "周日乙", date + 7 * DAY_SECONDS, since + 1) + ","
                + movie(13, "周六番", date - DAY_SECONDS, 0) + "," + movie(16, "周日丙", date, 0) + ","
                + movie(12, "周五番", date - 2 * DAY_SECONDS, 0);
        Cache cache = RequestManager.getInstance(RuntimeEnvironment.getApplication()).requestQueue.getCache();
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = ("{\"apiVersion\":\"1.1\",\"data\":{\"totalPages\":1,\"date\":" + date + ",\"items\":[" + items + "]}}")
                .getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = new HashMap<>();
        entry.allResponseHeaders = new ArrayList<>();
        cache.put(URL, entry);
        try {
            open(6);
        } finally {
            cache.remove(URL);
        }
        String[][] rows = {{"周五", "周五番", ""}, {"周六", "周六番", ""}, {"周日", "周日甲", "周日乙"},
                {"", "周日丙", ""}, {"周一", "周一番", ""}, {"周四", "周四番", ""}};
        for (int i = 0; i < rows.length; i++) {
            View row = row(i);
            assertEquals(rows[i][0], title(row, i == 2 ? TODAY : DAY));
            assertEquals(rows[i][1], cell(row, R.id.schedule_griditem01));
            assertEquals(rows[i][2], cell(row, R.id.schedule_griditem02));
        }
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals(GREY, update(row(2), R.id.schedule_griditem01).getCurrentTextColor());
        assertEquals(RED, update(row(2), R.id.schedule_griditem02).getCurrentTextColor());
    }

    private static String movie(int id, String title, long publishAt, long updatedAt) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"publishAt\":" + publishAt + ",\"updatedAt\":" + updatedAt
                + ",\"episodeCount\":1,\"totalEpisodeCount\":2}";
    }
}
