/*
 * Drives the play-record screen under Robolectric. Each test seeds PlayRecord rows through record,
 * builds the activity with open, and compares the rendered "title: progress" strings that rows
 * reads back. The order on screen rests on the timestamps that saveWithTimestamp writes, which the
 * short sleep keeps distinct. The tests also check two paths: a row tap starts DetailActivity for
 * a result and the returned result reloads the list, and a multi-select action mode removes rows
 * both from the view and from PlayRecord.getAll.
 */
package com.jalvelia.excalibur.playrecord;

import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.model.PlayRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The play records screen: newest first with how far each got; tap opens the detail, long press deletes. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

    private PlayRecordActivity activity;
    private ListView list;

    /**
     * Reuses the stored record for a movie id when there is one. Calling it again with the same id
     * therefore updates that record instead of adding one, and the first test relies on this to
     * change movie 5's progress while still expecting three rows.
     */
    private static void record(int movieId, String name, int totalEpisode, int episode, int position, int duration)
            throws InterruptedException {
        PlayRecord record = PlayRecord.findOrCreateByMovieId(movieId);
        record.name = name;
        record.totalEpisode = totalEpisode;
        record.episode = episode;
        record.position = position;
        record.duration = duration;
        record.saveWithTimestamp();
        Thread.sleep(5); // the next one is newer
    }

    private void open() {
        activity = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        // Flushes work posted to the main looper during setup before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.lv_play_record);
        // Waits until the list has one child per stored record. With no records this holds at
        // once, because 0 equals 0.
        idleUntil(() -> list.getChildCount() == PlayRecord.getAll().size());
    }

    /** Each row as "title: progress". */
    private List<String> rows() {
        // Reads the attached child views, not the adapter, so it reports what was actually laid
        // out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_play_episode)).getText());
        }
        return rows;
    }

    @Test
    public void newestFirstWithProgressAndATapOpensTheDetailThenReloads() throws Exception {
        record(3, "青空剑士", 12, 12, 1400000, 1400000);
        record(5, "月下的约定", 1, 1, 5430000, 7200000);
        record(1, "星之旅人", 12, 3, 125000, 1400000);
        open();
        assertEquals("播放记录", activity.toolbar.getTitle().toString());
        // These strings trace the progress rules. For 星之旅人, 125000 ms of episode 3 is 125 s, shown
        // as 2 minutes. For 月下的约定, 5430000 ms in a one-episode record is 90.5 min, shown as 1 hour
        // 30 minutes. For 青空剑士, position equals duration on the last episode, so it reads as
        // completed. Movie 1 was saved last, so it comes first.
        assertEquals(List.of("星之旅人: 观看至第3集至2分钟", "月下的约定: 观看至1小时30分钟", "青空剑士: 第12集观看完成"), rows());

        // Position 1 is the middle row, which is movie 5 after the newest-first sort.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(5, detail.intent.getIntExtra("movie_id", -1));

        // Watched on from the detail: back on this screen the list shows it.
        record(5, "月下的约定", 1, 1, 30000, 7200000);
        // The result code is RESULT_CANCELED, yet the test still expects the list to reload. The
        // newer save therefore moves movie 5 to the top.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        // 30000 ms is under one minute, hence the "less than 1 minute" text.
        idleUntil(() -> rows().get(0).equals("月下的约定: 观看少于1分钟"));
        assertEquals(3, rows().size());
    }

    @Test
    public void aLongPressSelectsAndDeleteRemovesTheSelected() throws Exception {
        record(2, "夏日回响", 12, 4, 0, 0);
        record(4, "猫咪咖啡馆", 12, 2, 0, 0);
        record(6, "机甲黎明", 12, 7, 0, 0);
        open();

        // A long press on row 0 (movie 6, the newest) starts the multi-choice mode. The tap on row
        // 2 (movie 2) then adds to the selection instead of opening the detail.
        TestSupport.longPress(list, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The ListView does not expose its action mode, so it is read from the private field by
        // reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("选中2个动漫", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);

        // Only movie 4 survives. Position 0 with duration 0 reads as under a minute of episode 2.
        idleUntil(() -> rows().equals(List.of("猫咪咖啡馆: 观看至第2集少于1分钟")));
        assertEquals(1, PlayRecord.getAll().size());
        assertEquals(4, PlayRecord.getAll().get(0).movieId);
    }

    @Test
    public void noRecordsShowTheEmptyText() {
        open();
        TextView tip = activity.findViewById(R.id.tv_tip);
        assertTrue(tip.isShown());
        assertEquals("暂无播放记录", tip.getText().toString());
        assertEquals(0, list.getCount());
    }
}
