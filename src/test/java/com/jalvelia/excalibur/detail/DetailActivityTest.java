/*
 * Opens DetailActivity for one movie id against the stub server, with a RequestManager built fresh
 * for each test, and checks the header, the episode grid, the source chooser and which player the
 * play actions start. open waits until the title shows or the failed tip appears. PlayRecords
 * saved through record are what the screen reads to choose source and episode, both on opening and
 * when a player returns. The selected episode is found by its white text, and the started player's
 * intent is read back from the Robolectric shadow.
 */
package com.jalvelia.excalibur.detail;

import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.detail.widget.DetailHeader;
import com.jalvelia.excalibur.detail.widget.EpisodesView;
import com.jalvelia.excalibur.detail.widget.PosterListener;
import com.jalvelia.excalibur.model.PlayRecord;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.player.PlayerActivity;
import com.jalvelia.excalibur.player.web.WebPlayerActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The detail screen, on the stub server's catalog: movie 1 has youku (no episode 5) and iqiyi (1..8), movie 10 plays on the web. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private DetailActivity activity;
    private DetailHeader header;
    private EpisodesView episodes;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.startServer();
        // Gives each test its own RequestManager, so no state of the request layer carries over
        // from an earlier test.
        TestSupport.freshRequestManager();
    }

    private void open(int movieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("movie_id", movieId);
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        header = (DetailHeader) activity.findViewById(R.id.detail_header);
        // Waits for either outcome, so the failed-load test (id 999) can use the same open as the
        // others.
        idleUntil(() -> header.titleView.length() > 0 || tip().equals("加载失败，点击重试"));
        // The episodes view is added at run time as the first child of fl_episodes, so it is
        // looked up only after the movie has loaded.
        episodes = (EpisodesView) ((ViewGroup) activity.findViewById(R.id.fl_episodes)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String tip() {
        View tip = activity.findViewById(R.id.tv_tip);
        return tip == null ? "" : ((TextView) tip).getText().toString();
    }

    /**
     * Stores the record the way the player leaves it; the detail screen reads it when it opens and
     * when a player returns.
     */
    private static void record(int movieId, String source, int episode) {
        PlayRecord record = PlayRecord.findOrCreateByMovieId(movieId);
        record.source = source;
        record.episode = episode;
        record.save();
    }

    /**
     * Returns the index of the episode drawn in white, not its grid position; with youku's episode
     * 5 missing, position 4 holds episode 6. Gives -1 when no cell is marked.
     */
    private int selected() {
        for (int i = 0; i < episodes.adapter.getCount(); i++) {
            TextView cell = (TextView) episodes.adapter.getView(i, null, episodes.gridView);
            if (cell.getCurrentTextColor() == activity.getResources().getColor(android.R.color.white)) {
                return episodes.adapter.getEpisode(i).index;
            }
        }
        return -1;
    }

    private ShadowActivity.IntentForResult nextPlayer(Class<?> player, int source, int episode) {
        // Players are started for a result, so the intent is read from the for-result queue; each
        // call takes the next entry from it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(player.getName(), started.intent.getComponent().getClassName());
        assertEquals(source, started.intent.getIntExtra("source_index", -1));
        assertEquals(episode, started.intent.getIntExtra("episode_index", -1));
        return started;
    }

    @Test
    public void opensACatalogMovieWithHeaderEpisodesAndIntro() {
        open(1);
        assertEquals("星之旅人", header.titleView.getText().toString());
        assertEquals("星之旅人", activity.toolbar.getTitle().toString());
        assertEquals("评分：8.6", text(R.id.tv_score));
        assertEquals("年份：" + Calendar.getInstance().get(Calendar.YEAR), text(R.id.tv_year));
        assertEquals("更新至第8集", header.updateInfoView.getText().toString());
        // With no record, the first source, youku, is shown, and two sources make the button a
        // chooser.
        assertEquals("优酷", header.sourceButton.getText().toString());
        assertTrue(header.sourceButton.isClickable());
        // Youku lacks episode 5, so 8 − 1 = 7 cells.
        assertEquals(7, episodes.adapter.getCount());
        assertEquals(1, selected());
        assertEquals("声优：佐藤 伊藤", text(R.id.tv_actors));
        assertEquals("监督：山田", text(R.id.tv_directors));
        assertTrue(text(R.id.tv_intro).startsWith("在星港长大的少女"));
        // The poster arrives from the stub server (Volley's image loader hands it over 100 ms
        // later), and its blur becomes the header's background.
        idleUntil(() -> {
            // Each pass moves the clock 100 ms so the image loader's delayed delivery can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) activity.findViewById(R.id.iv_poster)).getDrawable() != null
                    && activity.findViewById(R.id.rlayout_header).getBackground() instanceof BitmapDrawable;
        });
        // A poster not yet loaded is first handed over with no bitmap: the one shown stays.
        RequestManager.getInstance(activity).imageLoader.get("http://img.videosite.example/posters/2.jpg",
                new PosterListener(header));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_poster)).getDrawable()).getBitmap());
    }

    @Test
    public void aSingleSourceButtonIsNoChooser() {
        open(3);
        // With a single source the button only names it and is not clickable.
        assertEquals("搜狐", header.sourceButton.getText().toString());
        assertFalse(header.sourceButton.isClickable());
        assertEquals("年份：2015", text(R.id.tv_year));
    }

    @Test
    public void theRecordSelectsAndAChosenSourceChangesTheEpisodes() {
        record(1, "iqiyi.com", 5);
        open(1);
        // The record's iqiyi.com picks the second source and its episode 5, which iqiyi has.
        assertEquals("爱奇艺", header.sourceButton.getText().toString());
        assertEquals(8, episodes.adapter.getCount());
        assertEquals(5, selected());

        header.sourceButton.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists one row per source, in the movie's order.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("优酷", chooser.getListView().getAdapter().getItem(0).toString());
        shadowOf(chooser).clickOnItem(0);
        // youku lacks episode 5: its first episode is taken.
        assertEquals("优酷", header.sourceButton.getText().toString());
        assertEquals(7, episodes.adapter.getCount());
        // Switching to youku keeps the wanted episode 5 only if youku has it; it does not, so
        // episode 1 is selected.
        assertEquals(1, selected());
        header.playButton.performClick();
        // Play starts the native player with source index 0 and episode 1.
        nextPlayer(PlayerActivity.class, 0, 1);
    }

    @Test
    public void playPicksThePlayerByPlayMode() {
        open(1);
        header.playButton.performClick();
        nextPlayer(PlayerActivity.class, 0, 1);
        // Tapping position 2 starts episode 3 at once and also moves the selection there.
        episodes.gridView.performItemClick(null, 2, 2);
        nextPlayer(PlayerActivity.class, 0, 3);
        assertEquals(3, selected());

        open(10);
        // Movie 10's only source plays on the web, shown as 网页播放, and play starts
        // WebPlayerActivity.
        assertEquals("网页播放", header.sourceButton.getText().toString());
        header.playButton.performClick();
        nextPlayer(WebPlayerActivity.class, 0, 1);
    }

    @Test
    public void resultsHandOverBetweenThePlayersAndFollowTheRecord() {
        open(1);
        header.playButton.performClick();
        ShadowActivity.IntentForResult started = nextPlayer(PlayerActivity.class, 0, 1);

        // The native player played on to iqiyi's episode 5, then asked for the web page (101).
        record(1, "iqiyi.com", 5);
        // Result code 101 means the native player asks for the web page: the screen first rereads
        // the record (iqiyi, 5) and then starts the web player on it.
        shadowOf(activity).receiveResult(started.intent, 101, null);
        assertEquals("爱奇艺", header.sourceButton.getText().toString());
        assertEquals(5, selected());
        started = nextPlayer(WebPlayerActivity.class, 1, 5);

        // The web player's play item (102) opens the native player for the same episode.
        shadowOf(activity).receiveResult(started.intent, 102, null);
        started = nextPlayer(PlayerActivity.class, 1, 5);

        // A plain return follows the record.
        record(1, "youku.com", 7);
        // Any other result code only rereads the record, here youku's episode 7, and starts no
        // player.
        shadowOf(activity).receiveResult(started.intent, 0, null);
        assertEquals("优酷", header.sourceButton.getText().toString());
        assertEquals(7, selected());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anUnknownMovieShowsTheFailedStateAndRetries() {
        open(999);
        // The failed movie hides the detail body behind the error view.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_detail).getVisibility());
        activity.findViewById(R.id.errorview_container).performClick();
        // The tip switches to the loading text as soon as the tap asks again, before the second
        // request fails.
        assertEquals("正在加载…", tip());
        idleUntil(() -> tip().equals("加载失败，点击重试"));
    }
}
