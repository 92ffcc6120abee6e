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
        TestSupport.startServer();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private static String sectionName(ListView drawer, int section) {
        return ((TextView) drawer.getChildAt(section + 1).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void freshStartShowsToolbarDrawerAndFeaturedAndChecksForUpdates() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            System.setErr(err);
        }
        MainActivity activity = controller.get();
        assertTrue(log.toString().contains("update check: no update."));

        assertEquals("精选", activity.toolbar.getTitle().toString());
        assertTrue(content(activity) instanceof FeaturedFragment);
        ListView drawer = drawerList(activity);
        assertEquals(5, drawer.getCount());
        assertEquals("精选", sectionName(drawer, 0));
        assertEquals("追番", sectionName(drawer, 1));
        assertEquals("分类", sectionName(drawer, 2));
        assertEquals("我的", sectionName(drawer, 3));

        // A start from saved state (e.g. rotation) keeps the section and skips the update check.
        log.reset();
        System.setErr(new PrintStream(log, true));
        try {
            controller.recreate();
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString().contains("update check"));
        assertTrue(content(controller.get()) instanceof FeaturedFragment);
    }

    @Test
    public void pickingASectionShowsItsFragmentAndTitle() {
        MainActivity activity = TestSupport.openSection(1);
        assertTrue(content(activity) instanceof ZhuifanFragment);
        assertEquals("追番", activity.toolbar.getTitle().toString());

        ListView drawer = drawerList(activity);
        Fragment zhuifan = content(activity);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(zhuifan, content(activity));

        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof CategoryFragment);
        assertEquals("分类", activity.toolbar.getTitle().toString());

        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof MineFragment);
        assertEquals("我的", activity.toolbar.getTitle().toString());

        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof FeaturedFragment);
        assertEquals("精选", activity.toolbar.getTitle().toString());
    }

    @Test
    public void backClosesTheDrawerThenAsksThenLeaves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawerLayout = findView(activity.getWindow().getDecorView(), DrawerLayout.class);
        drawerLayout.openDrawer(GravityCompat.START);
        settle(drawerLayout, true);

        activity.onBackPressed();
        settle(drawerLayout, false);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        int exits = TestExcaliburApplication.exits;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ActivityStack.getInstance().trackedActivities.isEmpty());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(exits + 1, TestExcaliburApplication.exits);
        assertEquals(0, TestExcaliburApplication.exitStatus);
    }

    /** DrawerLayout moves only in computeScroll, which nothing draws here. */
    private static void settle(DrawerLayout drawerLayout, boolean open) {
        for (int i = 0; i < 200 && drawerLayout.isDrawerOpen(GravityCompat.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        assertEquals(open, drawerLayout.isDrawerOpen(GravityCompat.START));
    }
}
