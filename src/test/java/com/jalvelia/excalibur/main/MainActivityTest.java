/*
 * Checks the main activity's start, its drawer navigation and its back handling under Robolectric.
 * Each test first starts the server through TestSupport, then builds the activity either directly
 * or through TestSupport.openSection. content reads the fragment in the shared content container,
 * and pick clicks a drawer row. logOf captures System.err while one lifecycle step runs, so a test
 * can tell whether a start ran the update check. settle advances the drawer frame by frame,
 * because nothing draws here to drive its animation.
 */
package com.jalvelia.excalibur.main;

import static com.jalvelia.excalibur.TestSupport.drawerList;
import static com.jalvelia.excalibur.TestSupport.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.app.ActivityStack;
import com.jalvelia.excalibur.app.TestExcaliburApplication;
import com.jalvelia.excalibur.category.CategoryFragment;
import com.jalvelia.excalibur.featured.FeaturedFragment;
import com.jalvelia.excalibur.mine.MineFragment;
import com.jalvelia.excalibur.zhuifan.ZhuifanFragment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its start, the drawer's four sections, and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every activity below is built after the server is up.
        TestSupport.startServer();
    }

    /**
     * The fragment in the content container is the one the drawer swaps when a section is picked.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Runs the step and returns what the app logged meanwhile. */
    private static String logOf(Runnable step) {
        // The real stream is kept so it can be put back; the finally block restores it even if the
        // step throws, so later tests are not left writing into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so every println reaches the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            step.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    public void freshStartShowsToolbarDrawerAndFeaturedAndChecksForUpdates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // setup takes the activity through create, start and resume, and a fresh start must log
        // the no-update result of the update check.
        assertTrue(logOf(controller::setup).contains("update check: no update."));
        MainActivity activity = controller.get();
        assertEquals("精选", activity.toolbar.getTitle().toString());
        assertTrue(content(activity) instanceof FeaturedFragment);
        ListView drawer = drawerList(activity);
        // Five rows for four sections: row 0 comes before the sections, so section i sits at child
        // i + 1 (for example, section 2 is child 3).
        assertEquals(5, drawer.getCount());
        String[] names = {"精选", "追番", "分类", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) drawer.getChildAt(i + 1).findViewById(R.id.name)).getText().toString());
        }
        // A start from saved state (e.g. rotation) skips the update check.
        assertFalse(logOf(controller::recreate).contains("update check"));
        // recreate restores from saved state: there is no update check, and the restored content
        // is still the featured fragment.
        assertTrue(content(controller.get()) instanceof FeaturedFragment);
    }

    @Test
    public void pickingASectionShowsItsFragmentAndTitleAndTheSelectedOneStays() {
        MainActivity activity = TestSupport.openSection(1);
        Fragment zhuifan = content(activity);
        assertTrue(zhuifan instanceof ZhuifanFragment);
        assertEquals("追番", activity.toolbar.getTitle().toString());
        // Picking the section that is already selected keeps the very same fragment instance
        // rather than replacing it.
        pick(activity, 1);
        assertSame(zhuifan, content(activity));

        Class<?>[] fragments = {CategoryFragment.class, MineFragment.class, FeaturedFragment.class};
        String[] titles = {"分类", "我的", "精选"};
        // (i + 2) % 4 gives sections 2, 3 and then 0, so the last pick wraps back to the first
        // section and its fragment and title.
        for (int i = 0; i < 3; i++) {
            pick(activity, (i + 2) % 4);
            assertTrue(fragments[i].isInstance(content(activity)));
            assertEquals(titles[i], activity.toolbar.getTitle().toString());
        }
    }

    private static void pick(MainActivity activity, int section) {
        ListView drawer = drawerList(activity);
        // The row at section + 1 is clicked, skipping the leading row, and the same value is
        // passed as both position and id.
        drawer.performItemClick(drawer.getChildAt(section + 1), section + 1, section + 1);
        // Idling lets the fragment transaction that the click starts finish before the caller
        // checks the content.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesTheDrawerThenAsksThenLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawerLayout = findView(activity.getWindow().getDecorView(), DrawerLayout.class);
        drawerLayout.openDrawer(GravityCompat.START);
        settle(drawerLayout, true);

        // With the drawer open, the first back only closes it: no toast is shown and the activity
        // keeps running.
        activity.onBackPressed();
        settle(drawerLayout, false);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        // With the drawer closed, the next back only shows the confirmation toast.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The exit counter is read before the last back, so the assertion shows that exactly one
        // exit happened.
        int exits = TestExcaliburApplication.exits;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ActivityStack.getInstance().trackedActivities.isEmpty());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(exits + 1, TestExcaliburApplication.exits);
    }

    /** DrawerLayout moves only in computeScroll, which nothing draws here. */
    private static void settle(DrawerLayout drawerLayout, boolean open) {
        // At most 200 frames of 16 ms (3.2 s of looper time). Each frame advances the clock and
        // then steps the drawer with computeScroll, and the loop stops as soon as the drawer
        // reaches the wanted state.
        for (int i = 0; i < 200 && drawerLayout.isDrawerOpen(GravityCompat.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        // If the drawer never reaches the state within those frames, the test fails here instead
        // of continuing with a half-moved drawer.
        assertEquals(open, drawerLayout.isDrawerOpen(GravityCompat.START));
    }
}
