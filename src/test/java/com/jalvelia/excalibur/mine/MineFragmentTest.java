/*
 * Opens the fourth drawer section (index 3) on the main activity and clicks its two rows. For each
 * click, it checks which activity the click tried to start, using the intents that Robolectric
 * records.
 */
package com.jalvelia.excalibur.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.TestSupport;
import com.jalvelia.excalibur.main.MainActivity;
import com.jalvelia.excalibur.playrecord.PlayRecordActivity;
import com.jalvelia.excalibur.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's "my" section: its rows open the play records and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void rowsOpenPlayRecordsAndSettings() {
        TestSupport.startServer();
        MainActivity activity = TestSupport.openSection(3);

        // getNextStartedActivity removes the intent it returns, so the second call sees only the
        // start caused by the settings row.
        activity.findViewById(R.id.layout_play_record).performClick();
        assertEquals(PlayRecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
