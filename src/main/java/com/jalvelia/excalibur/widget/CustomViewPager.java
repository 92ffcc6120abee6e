/*
 * A ViewPager that takes a gesture away from its children once a move goes more sideways than up
 * or down. The move must also be more than 4 pixels sideways, measured from the last event it saw.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private float lastX;
    private float lastY;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Take over mostly horizontal moves from the children
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            float xDis = Math.abs(x - lastX);
            float yDis = Math.abs(y - lastY);
            if (xDis > yDis && xDis > 4) {
                return true;
            }
        }
        // Updated on every event, including down, so each check compares with the previous event
        // and not the gesture start; for example, a step of 5px across and 2px down is
        // intercepted.
        lastX = x;
        lastY = y;
        return super.onInterceptTouchEvent(ev);
    }
}
