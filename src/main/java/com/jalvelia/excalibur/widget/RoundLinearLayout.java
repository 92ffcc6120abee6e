/*
 * A LinearLayout that paints a white rounded rectangle filling its bounds, with corners of 10dp
 * radius, beneath its children.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoundLinearLayout extends LinearLayout {
    private static final Logger logger = LoggerFactory.getLogger(RoundLinearLayout.class);

    /**
     * Converts 10dp to pixels with the display density; at density 2.0 this gives 20px. Field
     * initialisers run after the superclass constructor, so getResources() already works here.
     */
    private int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    private Paint paint;


    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // A ViewGroup skips onDraw by default; clearing this flag makes the rounded background
        // draw.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // The superclass drawing runs after the rectangle, and children are drawn later in
        // dispatchDraw, so all of them appear on top of the white shape.
        super.onDraw(canvas);
    }
}
