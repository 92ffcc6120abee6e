/*
 * Opens MainActivity, whose first section is the featured list, and checks the rows, what tapping
 * each row starts and the failed-then-retried load. Rows are built fresh from the adapter rather
 * than read from the laid-out list. A tap starts an activity that Robolectric only records, so tap
 * returns the recorded intent, or null when nothing was started.
 */
package com.jalvelia.excalibur.featured;

import static com.jalvelia.excalibur.TestSupport.findView;
import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.detail.DetailActivity;
import com.jalvelia.excalibur.detail.web.WebDetailActivity;
import com.jalvelia.excalibur.main.MainActivity;
import com.jalvelia.excalibur.playrecord.PlayRecordActivity;
import com.jalvelia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The featured list, the main screen's first section, on the stub server's featured.json. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedFragmentTest {

    private MainActivity activity;
    private ListView list;

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_featured);
        // Waits for rows or for the failed tip, so the failure test can use the same open.
        idleUntil(() -> list.getCount() > 0 || tip().equals("加载失败，点击重试"));
    }

    private String tip() {
        View tip = activity.findViewById(R.id.tv_tip);
        return tip == null ? "" : ((TextView) tip).getText().toString();
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent tap(int position) {
        // Passing the freshly built row as the clicked view is enough, because only the position
        // chooses the item.
        list.performItemClick(row(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheItemsAndOpensWhatEachLinksTo() {
        TestSupport.startServer();
        open();
        assertEquals(4, list.getCount());
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        View movie = row(0);
        assertEquals("新番", text(movie, R.id.tv_tag));
        assertEquals("星之旅人", text(movie, R.id.tv_title));
        assertEquals("少女乘着旧飞船穿越星海。", text(movie, R.id.tv_intro));
        // The poster fills the screen width, with a height scaled by the 640x360 size in its name:
        // for a 1080-pixel width that is 1080 × 360 / 640 = 607.
        assertEquals(width * 360 / 640, movie.findViewById(R.id.iv_poster).getLayoutParams().height);

        View topic = row(1);
        assertEquals("专题", text(topic, R.id.tv_tag));
        assertEquals("夏季新番导视", text(topic, R.id.tv_title));
        // The topic's poster is 640x300, so its height uses 300 instead.
        assertEquals(width * 300 / 640, topic.findViewById(R.id.iv_poster).getLayoutParams().height);
        // A row whose item has no intro hides the intro line.
        assertEquals(View.GONE, row(3).findViewById(R.id.tv_intro).getVisibility());

        Intent web = tap(1);
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.videosite.example/topics/summer.html", web.getStringExtra("url"));
        // A topic row opens WebDetailActivity with its URL and with the row's tag as the genre.
        assertEquals("专题", web.getStringExtra("genre"));

        Intent detail = tap(2);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // A movie row opens the detail of the id in its link.
        assertEquals(5, detail.getIntExtra("movie_id", -1));
        Movie linked = (Movie) list.getAdapter().getItem(2);
        // The link is changed on the adapter's own item; another scheme with a query still yields
        // id 6.
        linked.url = "videosite://movies/6?from=featured";
        assertEquals(6, tap(2).getIntExtra("movie_id", -1));
        linked.url = "videosite://movies";
        // A movie link without an id starts nothing, so tap returns null.
        assertNull(tap(2));

        findView(activity.toolbar, ActionMenuItemView.class).performClick();
        // The toolbar's only action button opens the play records.
        assertEquals(PlayRecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheFailedStateAndATapRetries() {
        // The proxy stays on the stopped server's port: every request fails at once.
        TestSupport.startServer();
        // The server is stopped after startServer, so the proxy setup stays in place while nothing
        // answers.
        StubServer.stop();
        try {
            open();
            assertEquals("加载失败，点击重试", tip());
            assertEquals(View.GONE, list.getVisibility());
        } finally {
            // Restarting in finally keeps a failed assertion from leaving the server down for
            // other tests.
            TestSupport.startServer();
        }
        activity.findViewById(R.id.errorview_container).performClick();
        // The retry tap shows the loading tip at once, before the second load completes.
        assertEquals("正在加载…", tip());
        idleUntil(() -> list.getCount() == 4);
        // After the retry all four rows arrive and the list is shown again.
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
