/*
 * Runs the native player activity under Robolectric against the server started by TestSupport,
 * with a Wi-Fi network unless a test switches to mobile. movie fetches movie 1's detail JSON from
 * the server, and launch starts the activity with a source and episode index, keeping the
 * controller so tests can drive the lifecycle. The tests advance the main looper's clock to move
 * playback, then read the fragment's playlist, video view and controls. Together they cover play
 * and pause, seeking, the quality choice, source fallback for missing episodes, automatic advance
 * at the end, saved play records and the mobile-network prompt.
 */
package com.jalvelia.excalibur.player;

import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.data.Episode;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.data.Source;
import com.jalvelia.excalibur.model.PlayRecord;
import com.jalvelia.excalibur.ui2.SettingsPrefs;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The native player screen, on the engine and media server stand-ins and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Page-url prefixes of source 0 and source 1; the controls show the current episode's page as
     * prefix + episode number + ".html".
     */
    private static final String YOUKU = "http://v.youku.example/movies/1/";
    private static final String IQIYI = "http://www.iqiyi.example/movies/1/";

    /**
     * The controller is kept so tests can reach the activity and call pause, stop and destroy on
     * it.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerFragment player;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Wi-Fi by default, so launch goes straight to playback; the mobile-network test overrides
        // this.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Movie 1 from the detail address: source 0 (youku) lacks episode 5, source 1 (iqiyi) has 1..8. */
    private static Movie movie() throws Exception {
        // Read over HTTP from the server, so startServer must have run; only the "data" member is
        // mapped to a Movie.
        URL url = new URL("http://api.videosite.example/data/1.1/movies/1.json");
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(JsonParser.parseReader(in).getAsJsonObject().get("data"), Movie.class);
        }
    }

    private void launch(int source, int episode) throws Exception {
        launch(movie(), source, episode);
    }

    private void launch(Movie movie, int source, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("movie", movie).putExtra("source_index", source).putExtra("episode_index", episode);
        // setup takes the activity to resumed, and the fragment is then looked up in the content
        // container.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = (PlayerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
    }

    /** Waits until the given episode's url is resolved, opened and playing (the engine ready). */
    private void awaitPlaying(int episode) {
        idleUntil(() -> player.playlist.episodeIndex == episode && player.videoView.isPlaying()
                && player.videoView.canPlay());
    }

    private View control(int id) {
        return player.controls.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) control(id)).getText().toString();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void resolvesOpensAndPlaysThenPausesAndSeeks() throws Exception {
        launch(0, 1);
        awaitPlaying(1);
        Button quality = (Button) control(R.id.player_quality);
        assertEquals(View.VISIBLE, quality.getVisibility());
        // The quality button is visible and enabled and shows its default label once the engine is
        // ready.
        assertEquals("标清", quality.getText().toString());
        assertTrue(quality.isEnabled());
        assertEquals("第1集", text(R.id.tv_title));
        assertEquals(YOUKU + "1.html", text(R.id.tv_source_url));
        assertTrue(player.playlist.currentEpisode.loader.opened);
        // The video is 600000 ms, that is 10 minutes, long.
        assertEquals(600000, player.videoView.getDuration());

        // Advancing 20 s of looper time moves playback exactly 20000 ms.
        idleFor(20);
        assertEquals(20000, player.videoView.getCurrentPosition());
        control(R.id.player_play).performClick();
        // While paused, 10 s of looper time leave the position unchanged at 20000.
        idleFor(10);
        assertFalse(player.videoView.isPlaying());
        assertEquals(20000, player.videoView.getCurrentPosition());
        control(R.id.player_play).performClick();
        assertTrue(player.videoView.isPlaying());
        // Another key shows the hidden controls.
        player.controls.hide();
        player.videoView.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(player.controls.controlsShown);

        SeekBar bar = (SeekBar) control(R.id.player_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Progress 500 lands at 300000 of 600000 ms, which implies a bar range of 1000. Stopping
        // the drag seeks there, and the seek also stores that position in the play record.
        bar.setProgress(500);
        seek.onStopTrackingTouch(bar);
        awaitPlaying(1);
        assertEquals(300000, PlayRecord.findByMovieId(1).position);
        int at = player.videoView.getCurrentPosition();
        assertEquals(300000, at, 100); // the looper's frames may have moved the clock a little
        idleFor(5);
        // Once playback has resumed after the seek, 5 s of looper time advance it by exactly 5000
        // ms.
        assertEquals(at + 5000, player.videoView.getCurrentPosition());
    }

    @Test
    public void qualityChooserKeepsTheChoiceAndReopens() throws Exception {
        launch(0, 1);
        awaitPlaying(1);
        control(R.id.player_quality).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The quality dialog offers three choices.
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(0);
        // Choosing item 0 reopens the content with quality=1 in its address, so the wait ends only
        // after the reopened video is playing.
        idleUntil(() -> player.videoView.isPlaying() && player.videoView.canPlay()
                && ReflectionHelpers.getField(player.videoView, "contentUri").toString().endsWith("quality=1"));
        assertEquals("流畅", text(R.id.player_quality));
        // The choice is kept in the preferences as play_quality 1 and is shown on the button.
        assertEquals(1, SettingsPrefs.current.prefs.getInt("play_quality", -1));
        assertTrue(player.playlist.currentEpisode.loader.opened);
    }

    @Test
    public void nextAndPreviousFallBackToASourceThatHasTheEpisode() throws Exception {
        // Source 0 lacks episode 5, so stepping from 4 to 5 has to leave that source.
        launch(0, 4);
        awaitPlaying(4);
        Episode2 fourth = player.playlist.currentEpisode;

        control(R.id.player_next).performClick();
        awaitPlaying(5);
        // Leaving episode 4 closes that episode's loader.
        assertFalse(fourth.loader.opened);
        // Episode 5 comes from source 1, and the playlist remembers that as the fallback source
        // index.
        assertEquals(1, player.playlist.fallbackSourceIndex);
        assertEquals("iqiyi.com", player.playlist.getCurrentSource().name);
        assertEquals("第5集", text(R.id.tv_title));
        assertEquals(IQIYI + "5.html", text(R.id.tv_source_url));

        control(R.id.player_next).performClick();
        awaitPlaying(6);
        // Episode 6 exists on source 0 again, so the fallback is dropped (-1) and source 0's page
        // is shown.
        assertEquals(-1, player.playlist.fallbackSourceIndex);
        assertEquals(YOUKU + "6.html", text(R.id.tv_source_url));

        // Stepping back passes through the fallback for 5 and returns to source 0 for 4, with the
        // fallback cleared again.
        control(R.id.player_prev).performClick();
        awaitPlaying(5);
        control(R.id.player_prev).performClick();
        awaitPlaying(4);
        assertEquals(-1, player.playlist.fallbackSourceIndex);
        assertEquals(YOUKU + "4.html", text(R.id.tv_source_url));
    }

    @Test
    public void aStepToAnEpisodeNoSourceHasStopsAndNextOrLeavingStillWork() throws Exception {
        // A third source with no episodes yet makes 0 the first episode number, which no source has.
        Movie movie = movie();
        Source empty = new Source();
        empty.episodes = new Episode[0];
        // copyOf grows the array to three with a null last slot, which the empty source then
        // fills.
        movie.sources = Arrays.copyOf(movie.sources, 3);
        movie.sources[2] = empty;
        launch(movie, 0, 1);
        awaitPlaying(1);
        control(R.id.player_prev).performClick();
        idleUntil(() -> player.playlist.episodeIndex == 0);
        // At episode 0 there is no current episode and nothing plays, but the screen stays usable.
        assertNull(player.playlist.currentEpisode);
        assertFalse(player.videoView.isPlaying());

        // Next from episode 0 finds episode 1 again and plays it.
        control(R.id.player_next).performClick();
        awaitPlaying(1);
        control(R.id.player_prev).performClick();
        idleUntil(() -> player.playlist.episodeIndex == 0);
        // Tearing down while on the missing episode must complete without failing.
        controller.pause().stop().destroy();
    }

    @Test
    public void theEndPlaysTheNextEpisodeAndAfterTheLastLeaves() throws Exception {
        launch(0, 7);
        awaitPlaying(7);
        // 600 s is the whole 10-minute video, so its end starts episode 8 while the activity stays
        // open.
        idleFor(600);
        awaitPlaying(8);
        assertEquals("第8集", text(R.id.tv_title));
        assertFalse(controller.get().isFinishing());
        idleFor(600);
        // When the last episode (8) ends, there is no next episode and the activity finishes.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playRecordIsSavedOnPauseAndResumedFiveSecondsBefore() throws Exception {
        launch(0, 2);
        awaitPlaying(2);
        idleFor(90);
        // Pausing the activity saves the play record with the position, episode and source name.
        controller.pause();
        PlayRecord record = PlayRecord.findByMovieId(1);
        assertEquals(90000, record.position);
        assertEquals(2, record.episode);
        assertEquals("youku.com", record.source);
        controller.stop().destroy();

        // A new launch of the same episode resumes 5 s before the saved point: 90000 - 5000 =
        // 85000 ms.
        launch(0, 2);
        awaitPlaying(2);
        assertEquals(85000, player.videoView.getCurrentPosition());
    }

    @Test
    public void mobileNetworkNotAllowedAsksFirstAndCancelLeaves() throws Exception {
        // On a mobile network, launch stops at a dialog carrying the mobile_network_tips message
        // before anything plays.
        network(ConnectivityManager.TYPE_MOBILE);
        launch(0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.mobile_network_tips),
                shadowOf(dialog).getMessage().toString());
        // Cancelling finishes the activity, and the episode's loader was never created.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertNull(player.playlist.currentEpisode.loader);
    }
}
