/*
 * Plays movie 1, episode 1 on source 0 over a connected Wi-Fi network, then sends synthetic touch
 * streams to the player's controls view. touch stamps each event with the gesture's shared down
 * time and drains the main looper after it, so the controls react before the assertions run. Every
 * distance is derived from the display's pixel size, so the expected volume, brightness and seek
 * amounts do not depend on the screen Robolectric reports. Each test checks the system value it
 * changed together with the overlay the controls show.
 */
package com.jalvelia.excalibur.player;

import static com.jalvelia.excalibur.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Swipes over the playing video: up on the right half turns the volume, on the left half the brightness; sideways seeks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGestureTest {

    /**
     * Fields are set up in play before each test: the activity, its player fragment, the display
     * size in pixels, and the down time of the gesture in progress.
     */
    private PlayerActivity activity;
    private PlayerFragment player;
    private int width;
    private int height;
    private long downTime;

    @Before
    public void play() throws Exception {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is made active before launch, so playback starts without a
        // mobile-network prompt.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra("movie", TestSupport.movie(1)).putExtra("source_index", 0).putExtra("episode_index", 1);
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        // Waits until the video is playing and the engine is ready, so each gesture acts on
        // running playback.
        idleUntil(() -> player.videoView.isPlaying() && player.videoView.canPlay());
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // The down time is taken only on ACTION_DOWN and reused by the later events, so they
            // belong to the same gesture.
            downTime = SystemClock.uptimeMillis();
        }
        player.controls.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) player.controls.findViewById(id)).getText().toString();
    }

    @Test
    public void swipingUpOnTheRightHalfRaisesTheVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // With 70% of the height covering the whole range, one step in pixels is one volume level.
        // For example, a height of 1000 and a max of 15 give 700 / 15 = 46 px, and three steps
        // raise the volume from 5 to 8.
        int step = (int) (height * 0.7) / max; // 70% of the screen's height spans the whole range
        float x = width * 0.75f;
        float y = height * 0.5f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y - i * step);
        }
        touch(MotionEvent.ACTION_UP, x, y - 3 * step);

        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, player.controls.findViewById(R.id.voice_controller).getVisibility());
        // The percentage uses integer division: with a max of 15, 8 * 100 / 15 shows as 53%.
        assertEquals(8 * 100 / max + "%", text(R.id.percentage));
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void swipingUpOnTheLeftHalfBrightensTheScreen() {
        // 102 of the 0..255 system brightness range is 40%.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102); // 40%
        float x = width * 0.25f;
        float y = height * 0.5f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - height / 10f); // a tenth of the height: +10%
        touch(MotionEvent.ACTION_UP, x, y - height / 10f);

        // 40% plus 10% gives a window brightness of 0.5, which is shown as 50% in the same overlay
        // that the volume uses.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(View.VISIBLE, player.controls.findViewById(R.id.voice_controller).getVisibility());
        assertEquals("50%", text(R.id.percentage));
    }

    @Test
    public void swipingSidewaysSeeksOnRelease() {
        // 60 s of looper time moves playback to 60000 ms before the seek starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(60000, player.videoView.getCurrentPosition());
        // Ten steps are 10 s: 60 s + 10 s gives 01:10 of the 10:00 video, which is shown as +10s.
        int step = (int) (width * 0.7) / 90; // 70% of the screen's width spans 90 s
        float x = width * 0.5f;
        float y = height * 0.5f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 10 * step, y);
        // Playback pauses while the sideways drag is in progress, and the seek is applied only on
        // release.
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.controls.findViewById(R.id.video_seek_controller).getVisibility());
        assertEquals("01:10/10:00", text(R.id.progress));
        assertEquals("+10s", text(R.id.delta_progress));

        touch(MotionEvent.ACTION_UP, x + 10 * step, y);
        // After release the player reopens at the new position and plays again.
        idleUntil(() -> player.videoView.isPlaying() && player.videoView.canPlay());
        assertEquals(70, player.videoView.getCurrentPosition() / 1000); // at 01:10
    }

    @Test
    public void aSeekReleasedOverTheShownTopPanelStillSeeks() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Shows the controls for 3000 ms, so the top panel is visible when the finger lifts over
        // it.
        player.controls.show(3000);
        int step = (int) (width * 0.7) / 90;
        float x = width * 0.5f;
        float y = height * 0.5f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 10 * step, y);
        // The release lands in the vertical middle of the shown top panel, yet the seek still
        // completes to 01:10.
        touch(MotionEvent.ACTION_UP, x + 10 * step, player.controls.topPannel.getBottom() / 2f);
        idleUntil(() -> player.videoView.isPlaying() && player.videoView.canPlay());
        assertEquals(70, player.videoView.getCurrentPosition() / 1000);
    }
}
