/*
 * Builds one TextView per adapter page inside TabStrip, a LinearLayout that draws the indicator
 * and dividers itself. setViewPager fills the strip and hooks the pager: scroll callbacks store
 * position and offset on the strip so the indicator slides, and a selection marks the tab selected
 * and scrolls it into view. initTabs must run first, because the constructor makes the strip but
 * doesn't add it to this view.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one tab per page title. A tap on a tab shows its
 * page, and the indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower, so the
        // weight on each tab spreads them evenly.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
    }

    /**
     * Puts the strip in place, still without tabs; setViewPager adds them.
     */
    public void initTabs() {
        // Clears any earlier strip and tabs, so calling it again still leaves exactly one strip.
        removeAllViews();
        tabStrip.removeAllViews();
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The indicator's colour under the tab of each page, repeating when there are more pages.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * The colours of the lines between the tabs, repeating when there are more tabs.
     */
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 12 dp in pixels; e.g. at density 2 the padding is 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with wrap_content shares any spare width among the tabs; when they are
            // wider than the view, the strip scrolls instead.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // Scrolling only moves the indicator; the selected state and scrolling the strip wait for
        // onPageSelected.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left and offset runs from 0 toward 1 on the way to
                // the next page, which onDraw uses to slide the indicator.
                tabStrip.position = position;
                tabStrip.offset = positionOffset;
                tabStrip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the current page at once, since onPageSelected fires only on a later change.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        tabStrip.position = position;
        tabStrip.offset = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // Covers a current item that has no tab, for example an empty adapter where getCurrentItem
        // is 0.
        if (position < tabStrip.getChildCount()) {
            // Brings the selected tab's left edge to the view's left edge, as far as the scroll
            // range allows.
            smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
        }
        tabStrip.invalidate();
    }

    /**
     * The row of tabs, which draws the indicator under the current tab (part way to the next one
     * while the pager scrolls) and the dividers between the tabs.
     */
    static final class TabStrip extends LinearLayout {
        /**
         * Defaults until the setters are called; both arrays are indexed modulo their length, so
         * they must not be empty.
         */
        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {0x20000000};
        int position;
        float offset;
        private final Paint paint = new Paint();
        private final float density;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns it on so the indicator and dividers
            // get drawn.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0 || position >= count) {
                return;
            }
            int height = getHeight();
            View tab = getChildAt(position);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Moves both edges toward the next tab; e.g. tab 100–200, next 200–350 and offset 0.5
            // give 150–275.
            if (offset > 0 && position < count - 1) {
                View next = getChildAt(position + 1);
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColors[position % indicatorColors.length]);
            // A bar 3 dp high along the bottom edge.
            canvas.drawRect(left, height - 3 * density, right, height, paint);

            // One divider after every tab but the last, 1 dp wide over the middle half of the
            // height; e.g. height 48 gives y 12 to 36.
            for (int i = 0; i < count - 1; i++) {
                float x = getChildAt(i).getRight();
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, paint);
            }
        }
    }
}
