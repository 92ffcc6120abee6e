/*
 * Robolectric tests of ExcaliburApplication's start-up, run against the application Robolectric
 * built, whose start has already run. Crash handling is seen through crash.log under the external
 * cache dir, the exits counter of TestExcaliburApplication and Robolectric's record of killed
 * processes; connectivity through a listener added to the NetworkMonitor, with broadcasts sent by
 * hand.
 */
package com.jalvelia.excalibur.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.jalvelia.excalibur.setting.SettingActivity;
import com.jalvelia.excalibur.ui2.NetworkMonitor;
import com.jalvelia.excalibur.ui2.SettingsPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** What the application sets up when it starts, and its crash handler and network monitor. */
@RunWith(RobolectricTestRunner.class)
public class ExcaliburApplicationTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startInstallsCrashHandlerSettingsAndNetworkMonitor() {
        // The static instance is the very application object Robolectric made, and a mobile
        // network is not allowed by default.
        assertSame(app, ExcaliburApplication.instance);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertFalse(SettingsPrefs.current.isMobileUseable());
        assertNotNull(NetworkMonitor.getInstance());
    }

    private String crashLog() throws Exception {
        // Read whole as UTF-8 on every call, so each assert sees the file as last written.
        return new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "crash/crash.log").toPath()), "UTF-8");
    }

    @Test
    public void crashWritesTheLogAndEndsTheApp() throws Exception {
        // External storage is set mounted before any crash, so the log under the external cache
        // dir can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An open activity lets the test see that the crash finishes it.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int exits = TestExcaliburApplication.exits;
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A crash on another thread ends the app on the main thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed", new ArithmeticException("root cause"));
        });
        worker.start();
        // join returns after the uncaught handler has run on the worker, so the log is already
        // written.
        worker.join();
        assertTrue(crashLog().startsWith("java.lang.IllegalStateException: worker failed"));
        assertTrue(crashLog().contains("Caused by: java.lang.ArithmeticException: root cause"));
        // No exit yet: ending the app is posted to the main looper and runs only on the idle
        // below.
        assertEquals(exits, TestExcaliburApplication.exits);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(exits + 1, TestExcaliburApplication.exits);
        assertTrue(screen.isFinishing());
        // After the exit has run: the screen is finishing, the kill is recorded and
        // SettingsPrefs.current is cleared.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(SettingsPrefs.current);

        // One on the main thread ends it at once; the log keeps the latest crash only.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("second"));
        assertTrue(crashLog().startsWith("java.lang.RuntimeException: second"));
        // The file is overwritten, not appended to.
        assertFalse(crashLog().contains("worker failed"));
        assertEquals(exits + 2, TestExcaliburApplication.exits);
    }

    @Test
    public void connectivityChangesReachTheListeners() {
        List<NetworkInfo> heard = new ArrayList<>();
        NetworkMonitor.getInstance().listeners.add(heard::add);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected mobile network; the broadcast sent next makes the receiver read it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registered receivers get the broadcast only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals(ConnectivityManager.TYPE_MOBILE, heard.get(0).getType());

        // A lost network reaches them as null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        assertNull(heard.get(1));
    }
}
