package com.jalvelia.excalibur.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * StrokeTextView adds another TextView under the main one
 * that simulates text border color and prints it.
 */
public class StrokeTextView extends TextView {

	/**
	 * Internal TextView that will be draw below the main one.
	 */
	private TextView strokeView;

	/**
	 * The color of the border. Default is a translucent light gray.
	 */
	private int borderColor = 0xCCCCCCCC;

	/**
	 * Constructor.
	 */
	public StrokeTextView(Context context) {
		super(context);
		// Create our internal TextView instance.
		strokeView = new TextView(context);
		configureStroke();
	}

	/**
	 * Constructor.
	 */
	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Create our internal TextView instance.
		strokeView = new TextView(context, attrs);
		configureStroke();
	}

	/**
	 * Constructor.
	 */
	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Create our internal TextView instance.
		strokeView = new TextView(context, attrs, defStyle);
		configureStroke();
	}

	/**
	 * Configures the stroke in our subview. This is here because three 
	 * different constructors are created in this class.
	 */
	private void configureStroke() {
		final TextPaint paint = strokeView.getPaint();

		// A 2 px stroke is centred on each glyph edge, so about 1 px shows outside the fill.
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		strokeView.setTextColor(borderColor);
		// Gravity is copied once, so later gravity changes on this view do not reach the stroke
		// view.
		strokeView.setGravity(getGravity());
	}

	/** {@inheritDoc} */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

	/**
	 * Force the stroke view to measure like the parent view.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence strokeText = strokeView.getText();
		// The stroke text is synced here and in onTextChanged, which also covers a change that
		// needs no new measure pass.
		if (strokeText == null || !strokeText.equals(getText())) {
			strokeView.setText(getText());
			postInvalidate();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both views are measured with the same specs so their glyphs line up.
		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Keeps the stroke text in step with the main text. The super constructor calls this before
	 * the stroke view exists.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (strokeView != null) {
			strokeView.setText(text);
		}
	}

	/**
	 * Forces the stroke view to lay out like the parent.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, 
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		strokeView.layout(left, top, right, bottom);
	}

	/**
	 * Draw the stroke view, then draw the main view on top of it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke view is drawn first so the main text fills over the inner half of the outline
		// and only the outer edge shows.
		strokeView.draw(canvas);
		super.onDraw(canvas);
	}

	/**
	 * @param color	The color of the border.
	 */
	public void setBorderColor(int color) {
		borderColor = color;
		strokeView.setTextColor(color);
		invalidate();
	}
}
