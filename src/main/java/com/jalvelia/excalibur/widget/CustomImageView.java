/*
 * Draws a network-loaded image clipped to a circle or a rounded rectangle, chosen by the shape
 * attribute: 1 gives a rounded rectangle, 0 a circle, and any other value draws nothing. The
 * constructor reads the shape and corner radius from XML. onDraw copies the current bitmap and
 * hands it to circleImg or roundRectImg. Each one paints the shape into an offscreen bitmap, draws
 * the image over it with SRC_IN so only the shape's pixels keep it, and copies the result onto the
 * view's canvas. The superclass's drawing is never called, so only bitmap drawables appear.
 */
package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.volley.toolbox.NetworkImageView;
import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui2.BlurUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomImageView extends NetworkImageView {
    private static final Logger logger = LoggerFactory.getLogger(CustomImageView.class);

    /**
     * 0, the value when the attribute is absent, selects the circle.
     */
    private int shape;
    /**
     * Stays 0, which gives square corners, when corner_radius is absent, because the loop below
     * visits only attributes that were set.
     */
    private int cornerRadius;


    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        // getIndexCount and getIndex cover only the attributes actually given, so any other field
        // keeps its Java default.
        int cnt = a.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.CustomImageView_corner_radius:
                    cornerRadius = a.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.CustomImageView_shape:
                    shape = a.getInt(attr, 0);
                    break;
            }
        }
        // recycle returns the TypedArray for reuse, so it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Before layout the size is 0, and an offscreen bitmap of that size cannot be created, so
        // nothing is drawn.
        if (width == 0 || height == 0) {
            return;
        }

        Bitmap drawableBit = null;
        if (drawable instanceof BitmapDrawable) {
            drawableBit = ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawableBit != null) {
            // Work on a mutable copy of the drawable's bitmap
            drawableBit = drawableBit.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Non-bitmap drawables, and a copy that failed and returned null, end the draw here.
        if (drawableBit == null) {
            return;
        }

        switch (shape) {
            case 1:
                roundRectImg(canvas, drawableBit, width, height);
                break;
            case 0:
                circleImg(canvas, drawableBit, width, height);
                break;
            default:
                break;
        }
    }

    private void circleImg(Canvas canvas, Bitmap drawableBit, int width, int height) {
        // The shorter side sets the diameter; for example, a 200x120 view gives a 120px circle
        // drawn from the top-left corner, not centred.
        int diameter = Math.min(width, height);

        // The image is stretched to a square without keeping its aspect ratio, and without
        // filtering.
        drawableBit = Bitmap.createScaledBitmap(drawableBit, diameter, diameter, false);

        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);

        // It will return a muttable bitmap
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(output);

        // set as background
        outputCanvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, rectPaint);

        // set as foreground
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        outputCanvas.drawBitmap(drawableBit, 0, 0, rectPaint);

        canvas.drawBitmap(output, 0, 0, null);
    }

    private void roundRectImg(Canvas canvas, Bitmap drawableBit, int width, int height) {
        // These match the width and height arguments, which onDraw took from the same getters.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(output);

        int realWidth = drawableBit.getWidth();
        int realHeight = drawableBit.getHeight();

        float scale;
        boolean scaleUseWidth = true;
        // Cross-multiplied aspect check. An image wider in proportion than the view is scaled to
        // the view height and cropped at the sides; otherwise it is scaled to the width and
        // cropped top and bottom. For example, a 400x200 image in a 100x100 view gives 80000 >
        // 20000, so scale = 100/200 = 0.5.
        if (realWidth * viewHeight > viewWidth * realHeight) {
            scale = viewHeight * 1.0f / realHeight;
            scaleUseWidth = false;
        } else {
            scale = viewWidth * 1.0f / realWidth;
        }
        drawableBit = BlurUtil.scale(drawableBit, scale);

        int left, top, right, bottom;
        if (!scaleUseWidth) {
            // Centres the crop across the width by skipping half the extra width on the left.
            left = (drawableBit.getWidth() - viewWidth) / 2;
            right = left + viewWidth;

            top = 0;
            bottom = viewHeight;
        } else {
            left = 0;
            right = viewWidth;

            // 偏上半部
            top = (drawableBit.getHeight() - viewHeight) / 3;
            bottom = top + viewHeight;
        }

        Rect rect = new Rect(left, top, right, bottom);
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        // The mask is drawn before the xfermode is set on the shared Paint, so SRC_IN applies only
        // to the image drawn next.
        outputCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, rectPaint);
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rect picks the cropped area of the scaled image and maps it onto the whole
        // view rectangle.
        outputCanvas.drawBitmap(drawableBit, rect, rectF, rectPaint);

        canvas.drawBitmap(output, 0, 0, null);
    }
}
