/*
 * Static helpers for Robolectric tests: starting and swapping the HTTP servers the app's requests
 * reach, running the main looper until a condition holds, finding views, opening a main-screen
 * section, a long press, resetting RequestManager and capturing what a view draws. Volley's
 * answers land on the main looper, which Robolectric runs only when told, so the helpers that wait
 * call idle in a loop. answerWith, movie and openSection need the stub server running; answerWith
 * starts it again when it ends.
 */
package com.jalvelia.excalibur;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.main.MainActivity;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Shared by the tests: the stub server, and waiting for answers that Volley delivers on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until cond holds; fails after 15 s. */
    public static void idleUntil(BooleanSupplier cond) {
        // A wall-clock deadline, because Volley's network threads run in real time outside the
        // looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task due now on the main looper, including answers posted by other
            // threads since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 15 s");
            }
            try {
                // The short sleep gives network threads time between passes without spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the action with every request answered by this JSON from a server of the test's own, and the main
     * looper until the app has taken the answer to a request whose url starts with urlPrefix; then the stub
     * server answers again.
     */
    public static void answerWith(String json, String urlPrefix, Runnable action) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so tests never clash
        // over a fixed one.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Requests reach this server because the HTTP proxy port is set to its port; the proxy
        // host is left as it is.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        AtomicBoolean done = new AtomicBoolean();
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).requestQueue;
        // REQUEST_FINISHED comes when the queue is done with a request, after delivery, so done
        // turns true only once the app has its answer; other urls are ignored.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().startsWith(urlPrefix)) {
                done.set(true);
            }
        };
        queue.addRequestEventListener(listener);
        try {
            action.run();
            // The listener is added before action runs, so a request that finishes at once is
            // still seen.
            idleUntil(done::get);
        } finally {
            // The finally removes the listener, stops this server and starts the stub server again
            // even when action or the wait fails, so the next test is not left on a dead port.
            queue.removeRequestEventListener(listener);
            server.stop(0);
            startServer();
        }
    }

    /** The whole movie (sources, episodes) as the stub server's detail address answers it; the server must be started. */
    public static Movie movie(int id) throws Exception {
        // Read directly through a URL connection, outside Volley, and the data member is mapped to
        // Movie by Gson.
        URL url = new URL("http://api.videosite.example/data/1.1/movies/" + id + ".json");
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(JsonParser.parseReader(in).getAsJsonObject().get("data"), Movie.class);
        }
    }

    /** The first view of this type under root, depth first. */
    public static <T extends View> T findView(View root, Class<T> type) {
        // The root itself counts; null means no view of the type anywhere under it.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findView(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen's drawer list (its row 0 is the header, rows 1..4 the sections). */
    public static ListView drawerList(MainActivity activity) {
        DrawerLayout drawer = findView(activity.getWindow().getDecorView(), DrawerLayout.class);
        // The list is searched for only under the DrawerLayout's second child.
        return findView(drawer.getChildAt(1), ListView.class);
    }

    /** Starts the main screen and taps the drawer's section (0 featured, 1 zhuifan, 2 category, 3 my). */
    public static MainActivity openSection(int section) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = drawerList(activity);
        // section + 1 skips the header row; e.g. section 1 clicks row 2, zhuifan. The same value
        // is passed as position and id.
        list.performItemClick(list.getChildAt(section + 1), section + 1, section + 1);
        // Runs the pending work of the click, so the section is in place when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Holds a finger on the list's row (a child view) past the long-press timeout, as a user selects a row. */
    public static void longPress(ListView list, int child) {
        View row = list.getChildAt(child);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The row's centre in window coordinates, because the events go to the root view.
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock past the timeout runs the pending long-press check while the
        // finger is still down; 200 ms is a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The DOWN event's downTime is reused so both events belong to one gesture.
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops the app's request queue and lets the next use build a new one. Volley's image loader hands its
     * bitmaps over 100 ms after they arrive; when a test ends before that, the main looper is emptied and
     * that loader delivers no image again. Call it before a test that waits for images.
     */
    public static void freshRequestManager() throws ReflectiveOperationException {
        // Reflection, because instance is a private static field of RequestManager.
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With no instance yet there is nothing to stop.
        if (instance.get(null) != null) {
            ((RequestManager) instance.get(null)).requestQueue.stop();
            instance.set(null, null);
        }
    }

    /** Draws the view on a canvas that records what it is given (the tests' graphics mode draws no pixels). */
    public static ShadowLegacyCanvas draw(View view) {
        // The view must be laid out first: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }
}
