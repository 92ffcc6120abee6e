/*
 * Checks which text changes SearchEditText reports to its listener.
 */
package com.jalvelia.excalibur.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search field tells its listener of each change of the trimmed text, except the one setSearchText makes. */
@RunWith(RobolectricTestRunner.class)
public class SearchEditTextTest {

    @Test
    public void setSearchTextIsSilentOnceAndTrimmedRepeatsAreNotHeard() {
        SearchEditText field = new SearchEditText(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> heard = new ArrayList<>();
        field.setOnTextChangedListener(heard::add);

        field.setText("海");
        field.setSearchText("海贼");
        assertEquals("海贼", field.getText().toString());
        field.setText(" 海贼 ");
        field.setText("海");
        field.setText("");
        // Traced: "海" is heard. setSearchText("海贼") is silent. " 海贼 " trims to the same text, so
        // it is not heard. "海" differs and is heard, and so is "".
        assertEquals(List.of("海", "海", ""), heard);
    }
}
