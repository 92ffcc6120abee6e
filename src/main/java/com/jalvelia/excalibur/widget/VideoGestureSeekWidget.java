/*
 * Shows an overlay for seek gestures over video, with one text for the position and one for the
 * change, then fades it out. Showing and hiding go through the public handler. Message 1 stops any
 * running fade and makes the layout visible. Message 0 starts a 300 ms fade from full to half
 * opacity, and when that fade ends the listener hides the layout unless another 0 message is
 * already queued. formatTime renders milliseconds as mm:ss, or hh:mm:ss from one hour up, through
 * one reused builder.
 */
package com.jalvelia.excalibur.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvelia.excalibur.R;

import java.util.Formatter;
import java.util.Locale;

//视频手势的时进度条
public class VideoGestureSeekWidget extends LinearLayout {

	/**
	 * 显示时间
	 */
	public TextView progressText;
	/**
	 * Both texts are set in onFinishInflate, which only runs when the widget comes from XML, so
	 * they stay null if the widget is built in code.
	 */
	public TextView deltaProgressText;

	/**
	 * 渐变动画
	 */
	Animation fadeAnimation;

	public VideoGestureSeekWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.gesture_seek_widget, this);

		// The fade only goes down to half opacity; the end listener hides the widget rather than
		// letting it fade fully.
		fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
		fadeAnimation.setInterpolator(new AccelerateInterpolator());
		fadeAnimation.setDuration(300);
		fadeAnimation.setAnimationListener(new HideAnimationListener());

		// the string formatter
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
	}

	@Override
	protected void onFinishInflate() {
		progressText = (TextView) findViewById(R.id.progress);
		deltaProgressText = (TextView) findViewById(R.id.delta_progress);
	}

	//渐变隐藏动画
	public final class HideAnimationListener implements Animation.AnimationListener {
		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// A fade stopped by a new show, which schedules the next fade, leaves the widget shown.
			if (!handler.hasMessages(0))
				setVisibility(View.GONE);
		}

	}

	/**
	 * No method of this class posts to the handler, so callers send 1 to show the widget and 0 to
	 * fade it.
	 */
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	// Clearing first restarts the fade from full opacity when one is already running.
            	clearAnimation();
            	startAnimation(fadeAnimation);
                break;
            case 1:
                // show 
            	// A fade still running is stopped, so the widget shows at full opacity.
            	clearAnimation();
            	setVisibility(View.VISIBLE);
                break;
            }
        }
    };
    
    
	// format String
	private StringBuilder formatBuilder;
	private Formatter formatter;

	/**
	 * Partial seconds are dropped: 3725000 ms gives 3725 s, so hours 1, minutes 2, seconds 5,
	 * "01:02:05"; 65000 ms gives "01:05"; 999 ms gives "00:00".
	 */
	public final String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to this builder, so it is emptied before each format; toString
		// then copies the text out.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%02d:%02d:%02d", hours, minutes,
				seconds).toString() : formatter
				.format("%02d:%02d", minutes, seconds).toString();
	}

}
