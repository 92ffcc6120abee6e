/*
 * Builds an EmptyView in a bare activity and steps it through states 0 to 3 with updateState,
 * reading its tip text, error icon and action view. A counter records every refresh callback, so
 * the effect of a tap can be checked per state. Taps branch on the current state: 2 refreshes, 1
 * opens the system settings, and 0 and 3 do nothing.
 */
package com.jalvelia.excalibur.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelia.excalibur.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The empty view's four states, its tips, and what a tap on each state does. */
@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    private Activity activity;
    private EmptyView view;
    private int refreshes;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new EmptyView(activity);
        // Each refresh callback increments the test's counter.
        view.setOnRefreshListener(() -> refreshes++);
    }

    private String tip() {
        return ((TextView) view.findViewById(R.id.tv_tip)).getText().toString();
    }

    private boolean iconShown() {
        ImageView icon = view.findViewById(R.id.iv_error);
        // The icon counts as shown only when it is both visible and holding a drawable, since
        // either one alone leaves nothing on screen.
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null;
    }

    @Test
    public void eachStateSaysWhatIsGoingOn() {
        // A new view starts in state 0, loading, with no icon.
        assertEquals("正在加载…", tip());
        assertFalse(iconShown());
        view.updateState(1);
        assertEquals("网络不可用，点击设置网络", tip());
        assertTrue(iconShown());
        view.updateState(2);
        assertEquals("加载失败，点击重试", tip());
        assertTrue(iconShown());
        view.updateState(3);
        assertEquals("暂无数据", tip());
        assertEquals(View.GONE, view.findViewById(R.id.iv_error_action).getVisibility());

        // Tips replace the empty text at the next empty state, not before.
        view.setEmptyTips(R.string.no_search_result);
        // Setting tips leaves the current text alone. The next updateState(3) applies them.
        assertEquals("暂无数据", tip());
        view.updateState(3);
        assertEquals("没有找到相关动漫", tip());
        assertTrue(iconShown());
    }

    @Test
    public void aTapRetriesWhenFailedOpensTheSettingsWithoutNetworkAndElseDoesNothing() {
        View container = view.findViewById(R.id.errorview_container);
        // Taps in states 0 and 3 neither refresh nor start an activity.
        for (int state : new int[] {0, 3}) {
            view.updateState(state);
            container.performClick();
        }
        assertEquals(0, refreshes);
        assertNull(shadowOf(activity).getNextStartedActivity());

        view.updateState(2);
        container.performClick();
        assertEquals(1, refreshes);

        view.updateState(1);
        container.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The settings tap leaves the refresh count at 1.
        assertEquals(1, refreshes);
    }
}
