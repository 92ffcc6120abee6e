/*
 * Opens a fresh SettingActivity before every test and checks its three rows: the mobile-network
 * checkbox at position 0, clear cache at 1 and feedback at 2. Each test acts on a row the ListView
 * laid out and reads the effect where it lands. That is SettingsPrefs.current for the checkbox,
 * Volley's cache held by RequestManager for clearing, and the started intent for feedback. The
 * first test also checks that the activity is tracked by ActivityStack and that the toolbar's home
 * item finishes it.
 */
package com.jalvelia.excalibur.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.app.ActivityStack;
import com.jalvelia.excalibur.feedback.FeedbackActivity;
import com.jalvelia.excalibur.network.RequestManager;
import com.jalvelia.excalibur.ui2.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as a user opens it from "my": its three rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;
    private ListView list;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Flushes posted work so the list's children exist before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.lv_setting);
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    @Test
    public void showsItsRowsUnderItsTitleAndUpLeaves() {
        assertEquals("设置", activity.toolbar.getTitle().toString());
        assertEquals(3, list.getChildCount());
        assertEquals("意见反馈", ((TextView) row(2).findViewById(R.id.desc)).getText().toString());
        assertTrue(ActivityStack.getInstance().trackedActivities.containsKey(activity));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mobileNetworkCheckboxIsKeptInPrefs() {
        CheckBox box = row(0).findViewById(R.id.check_box);
        // The test relies on the stored preference starting as false in a fresh test environment.
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(SettingsPrefs.current.isMobileUseable());

        // A second activity reads the value back, which shows it was stored and not merely held by
        // the first screen's checkbox.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView againList = again.findViewById(R.id.lv_setting);
        assertTrue(((CheckBox) againList.getChildAt(0).findViewById(R.id.check_box)).isChecked());

        ((CheckBox) againList.getChildAt(0).findViewById(R.id.check_box)).performClick();
        // Unticking writes false back, leaving the preference as the test found it.
        assertFalse(SettingsPrefs.current.isMobileUseable());
    }

    @Test
    public void clearCacheEmptiesVolleysCacheAndSaysSo() {
        Cache cache = RequestManager.getInstance(activity).requestQueue.getCache();
        // Volley's cache must be initialized before put and get are used on it.
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = new byte[] {1, 2, 3};
        cache.put("http://api.videosite.example/data/1.1/featured.json", entry);
        assertNotNull(cache.get("http://api.videosite.example/data/1.1/featured.json"));

        // No looper idling follows, so the test expects the clear and the toast to happen within
        // the click itself.
        list.performItemClick(row(1), 1, 0);

        assertNull(cache.get("http://api.videosite.example/data/1.1/featured.json"));
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRowOpensFeedback() {
        list.performItemClick(row(2), 2, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
    }
}
