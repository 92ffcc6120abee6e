/*
 * Renders two custom widgets inside the item views that use them and inspects Robolectric's canvas
 * history. layout gives each view a fixed width and lets it choose its height; draw from
 * TestSupport then records the text and shapes drawn. StrokeTextView is expected to draw its text
 * twice. RoundLinearLayout is expected to draw a white rounded rectangle over its bounds and then
 * its child text.
 */
package com.jalvelia.excalibur.widget;

import static com.jalvelia.excalibur.TestSupport.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.data.Movie;
import com.jalvelia.excalibur.featured.MovieItemView;
import com.jalvelia.excalibur.model.SearchRecord;
import com.jalvelia.excalibur.search.history.HistoryItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * StrokeTextView (a featured item's genre) and RoundLinearLayout (a search history row), drawn in their
 * items; CategoryTest draws the posters (CustomImageView) and swipes the channel pager (CustomViewPager).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    private static void layout(View view) {
        // The width is exactly 300 px and the height is unspecified, so the view measures its own
        // height from its content, which the layout call then applies.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
    }

    @Test
    public void strokeTextAndRoundBoxDrawUnderTheirText() {
        Context context = RuntimeEnvironment.getApplication();
        MovieItemView featured = new MovieItemView(context);
        Movie movie = new Movie();
        movie.genre = "新番";
        featured.setData(movie);
        layout(featured);
        ShadowLegacyCanvas canvas = draw(featured.findViewById(R.id.tv_tag));
        // The outline, then the text over it.
        assertEquals(2, canvas.getTextHistoryCount());
        assertEquals("新番", canvas.getDrawnTextEvent(0).text);
        assertEquals("新番", canvas.getDrawnTextEvent(1).text);

        HistoryItemView row = new HistoryItemView(context);
        SearchRecord record = new SearchRecord();
        record.keyword = "星之";
        row.setData(record);
        layout(row);
        View box = row.findViewById(R.id.layout_container);
        assertFalse(box.willNotDraw()); // else the parent never calls its onDraw
        canvas = draw(box);
        ShadowCanvas.RoundRectPaintHistoryEvent round = canvas.getLastDrawnRoundRect();
        // The rectangle's right and bottom edges match the box's width and height, so it covers
        // the whole box.
        assertEquals(box.getWidth(), round.right, 0);
        assertEquals(box.getHeight(), round.bottom, 0);
        // The corner radius is 10 dp in pixels. That is 10 px at density 1.0 and 20 px at density
        // 2.0.
        assertEquals(10 * context.getResources().getDisplayMetrics().density, round.rx, 0);
        assertEquals(Color.WHITE, round.paint.getColor());
        // The keyword is the first text drawn, after the rectangle in the same pass.
        assertEquals("星之", canvas.getDrawnTextEvent(0).text);
    }

    @Test
    public void strokeFollowsATextChangeThatNeedsNoNewMeasure() {
        StrokeTextView view = new StrokeTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText("新番");
        layout(view);
        view.setText("旧番"); // same width and height: no layout pass follows
        // Both the outline and the fill carry the new string, so a text change of equal size still
        // reaches the outline.
        ShadowLegacyCanvas canvas = draw(view);
        assertEquals("旧番", canvas.getDrawnTextEvent(0).text);
        assertEquals("旧番", canvas.getDrawnTextEvent(1).text);
    }
}
