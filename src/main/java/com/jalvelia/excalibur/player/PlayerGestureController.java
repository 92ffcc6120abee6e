/*
 * Turns raw touch events on the video screen into player actions. Lifting a finger without having
 * dragged toggles the controls, a double tap toggles play and pause, a vertical drag changes
 * volume on the right half or brightness on the left half, and a horizontal drag scrubs the
 * position. onTouchEvent first handles touches on the control panels and the end of a gesture,
 * then runs tap, long press and scroll detection itself, keeping its state in the fields of a
 * PlayerGestureDetector whose handler times the delayed messages. Scrolls reach gestureListener,
 * which picks a mode in gestureMode and keeps it until the finger lifts. While the controls are
 * locked no detection runs, so only showing and hiding the controls remains.
 */
package com.jalvelia.excalibur.player;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvelia.excalibur.R;
import com.jalvelia.excalibur.ui2.ToastUtil;
import com.jalvelia.excalibur.widget.MediaController;
import com.jalvelia.excalibur.widget.MediaController.MediaPlayerControl;
import com.jalvelia.excalibur.widget.VideoGestureSeekWidget;
import com.jalvelia.excalibur.widget.VoiceLightWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * contains player gesture controller codes, gesture AIP listener set to {@link MediaController}
 * <p>
 * do cancel operations when mediacontroller locked
 */
public class PlayerGestureController {
    private static final Logger LOG = LoggerFactory.getLogger(PlayerGestureController.class);

    /**
     * onTouchEvent keeps its tap, press and scroll state in this detector's fields between events
     * and uses its handler for the delayed messages; the detector's listener is gestureListener.
     */
    private final PlayerGestureDetector gestureDetector;

    /* gesture mode consts */
    private static final int MODE_IDLE = 0;
    private static final int MODE_VOLUME = 1;
    private static final int MODE_BRIGHTNESS = 2;
    private static final int MODE_SEEK = 3;
    /**
     * Set by onScroll on the first step of a drag and reset to MODE_IDLE on finger up or cancel.
     * While it holds one mode the other drag branches do nothing, so one gesture never switches
     * between volume, brightness and seek.
     */
    private int gestureMode;

    /* gesture seeking fields */
    private int seekStepPixels;
    /**
     * Seek target in milliseconds. A value of 0 means no seek has begun, so the first seek step
     * takes the current playback position as its start.
     */
    private int seekPosition;
    /**
     * Pixels of horizontal drag gathered since the last whole step. The count is positive for
     * leftward movement because each distanceX is the previous x minus the current x.
     */
    private int seekOffset;
    /**
     * Set when a seek drag paused playback, so finger up restarts it.
     */
    private boolean resumeAfterSeek;
    /**
     * Net whole steps of the current seek, positive when seeking backward, shown as the "-Ns" or
     * "+Ns" text.
     */
    private int seekDeltaSeconds = 0;

    private final MediaController controls;
    private final MediaPlayerControl playback;
    private final Activity activity;

    private VideoGestureSeekWidget seekWidget;
    private VoiceLightWidget voiceLightWidget;

    public PlayerGestureController(Activity activity, MediaController controller,
            MediaPlayerControl playback) {
        this.controls = controller;
        this.activity = activity;
        this.playback = playback;

        // Pixels per one-second seek step, giving 90 steps across 0.7 of the width. For a width of
        // 1080 the product 756.0 is cast to 756, and integer division by 90 gives 8 pixels.
        seekStepPixels = (int) (ToastUtil.getScreenWidth(this.activity) * 0.7) / 90; // seek total
                                                                                     // 90 steps
        gestureDetector = new PlayerGestureDetector(this.activity, gestureListener);

        // Inflated without a parent and, when there is a controller, added to it centred, so the
        // volume, brightness and seek indicators sit over the video.
        View widgetRoot = LayoutInflater.from(this.activity).inflate(R.layout.gesture_widget_layer,
                null);
        voiceLightWidget = (VoiceLightWidget) widgetRoot.findViewById(R.id.voice_controller);
        seekWidget = (VideoGestureSeekWidget) widgetRoot.findViewById(R.id.video_seek_controller);

        if (this.controls != null) {
            // video playing screen relative layout
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.CENTER_IN_PARENT);

            this.controls.addView(widgetRoot, lps);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor hands it to the detector, even though it is declared further down.
     */
    private PlayerGestureDetector.SimpleGestureListener gestureListener = new PlayerGestureDetector.SimpleGestureListener() {

        @Override
        public boolean onSingleTapConfirmed() {
            // Reached from onTouchEvent when a second down completes a double tap, so a double tap
            // flips between playing and paused.
            if (playback.isPlaying()) {
                playback.pause();
            } else {
                playback.start();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            float startX = e1.getX();
            double distance = Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
            // A step counts as vertical when |distanceY| divided by its length exceeds this value.
            // A step of distanceX 6 and distanceY 8 has length 10 and ratio 0.8, so it is
            // vertical; distanceX 8 and distanceY 6 gives 0.6 and counts as horizontal.
            double slopThreshold = 0.6544984694978736;
            int screenWidth = ToastUtil.getScreenWidth(activity);

            // mostly vertical slide: volume or brightness
            if (Math.abs(distanceY / distance) > slopThreshold) {
                // Vertical steps are ignored once a seek is under way, and also while the seek
                // widget is still visible, so volume or brightness never start over a seek
                // display.
                if (gestureMode == MODE_SEEK) {
                    // a seek gesture is already in progress
                } else if (seekWidget.getVisibility() != View.VISIBLE) {
                    // right of the center horizontally, adjust volume level
                    if (startX > screenWidth / 2) {
                        // startX comes from the down event, so the half where the finger first
                        // landed decides volume or brightness for the whole drag.
                        gestureMode = MODE_VOLUME;
                        seekWidget.setVisibility(View.GONE);
                        onVolumeSlide(distanceY);
                    } else {
                        // otherwise adjust brightness
                        gestureMode = MODE_BRIGHTNESS;
                        seekWidget.setVisibility(View.GONE);
                        onBrightnessSlide(distanceY);
                    }
                }
            }
            // horizontal slide seek
            else if (gestureMode != MODE_BRIGHTNESS && gestureMode != MODE_VOLUME) {
                if (voiceLightWidget.getVisibility() != View.VISIBLE) {
                    voiceLightWidget.setVisibility(View.GONE);
                    // The start position is read only on the first seek step of a gesture; later
                    // steps build on seekPosition.
                    if (seekPosition == 0 && gestureMode != MODE_SEEK) {
                        seekPosition = playback.getCurrentPosition();
                    }
                    // Playback is paused while scrubbing, and resumeAfterSeek makes finger up
                    // start it again.
                    if (playback.isPlaying()) {
                        playback.pause();
                        resumeAfterSeek = true;
                    }
                    gestureMode = MODE_SEEK;
                    // The compound assignment truncates the int sum toward zero, so fractions are
                    // dropped each time: seekOffset 3 plus distanceX 2.6 gives 5, not 5.6.
                    seekOffset += distanceX;

                    if (Math.abs(seekOffset) >= seekStepPixels) {
                        // Integer division keeps whole steps, and the remainder is lost when
                        // seekOffset is reset below. With seekStepPixels 8, an offset of 17 gives
                        // 2 steps, moving the target back 2000 ms, and the last pixel is dropped.
                        // A leftward drag gives positive steps and moves back; a rightward drag
                        // gives negative steps and moves forward.
                        int steps = seekOffset / seekStepPixels;
                        // seek backward
                        seekPosition -= (steps * 1000);

                        // Steps that leave the target above 0 and not past the duration are
                        // counted in the delta. A step past either end is clamped and not counted:
                        // position 1500 moved back 2 steps becomes -500, adds nothing to the
                        // delta, and is clamped to 0.
                        if (seekPosition > playback.getDuration()) {
                            seekPosition = playback.getDuration();
                        } else if (seekPosition > 0) {
                            seekDeltaSeconds += steps;
                        }

                        if (seekPosition < 0) {
                            seekPosition = 0;
                        }

                        seekOffset = 0;
                    }

                    // Called on every horizontal step, even one below a full step, so the widget
                    // refreshes while the finger moves.
                    showSeekProgress(seekPosition, playback.getDuration(), seekDeltaSeconds);
                }

            }

            // The base class returns false, and onTouchEvent ignores the result.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    };

    /**
     * distanceY is the previous y minus the current y, so an upward drag raises the volume. Pixels
     * add up in volumeOffset, and once they reach volumeStep whole steps are applied to the music
     * stream, clamped to 0..maxVolume, with no flags. For example, volume 5 with volumeStep 20 and
     * offset 45 becomes 5 + 2 = 7, and the reset drops the 5 spare pixels.
     */
    private void onVolumeSlide(float distanceY) {
        VoiceLightWidget widget = voiceLightWidget;
        widget.volumeOffset += (int) distanceY;
        if (Math.abs(widget.volumeOffset) >= widget.volumeStep) {
            int volume = widget.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    + widget.volumeOffset / widget.volumeStep;
            if (volume < 0) {
                volume = 0;
            } else if (volume > widget.maxVolume) {
                volume = widget.maxVolume;
            }
            widget.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            widget.volumeOffset = 0;
        }

        // The indicator includes pending pixels, so it moves smoothly between steps. Volume 7,
        // offset 10, step 20 and max 15 give (140 + 10) / 300 = 0.5, drawn with voice_30 and the
        // label 50.
        float percent = (float) (widget.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                * widget.volumeStep + widget.volumeOffset) / (widget.maxVolume * widget.volumeStep);
        if (percent > 1.0F) {
            percent = 1.0F;
        }
        if (percent < 0.0F) {
            percent = 0.0F;
        }
        widget.showIndicator(percent == 0.0F ? R.drawable.voice_mute
                : percent <= 0.5F ? R.drawable.voice_30
                : percent < 1.0F ? R.drawable.voice_60 : R.drawable.voice_100,
                (int) (percent * 100.0F));
    }

    /**
     * Brightness is changed as a window attribute of the activity, with pixels gathered in
     * brightnessOffset in the same way as for volume.
     */
    private void onBrightnessSlide(float distanceY) {
        VoiceLightWidget widget = voiceLightWidget;
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        widget.brightnessOffset += distanceY;
        // With no window override yet, the change starts from VoiceLightWidget.getScreenBrightness
        // rather than from the no-override value.
        if (attributes.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            attributes.screenBrightness = VoiceLightWidget.getScreenBrightness(widget.getContext());
        }
        if (Math.abs(widget.brightnessOffset) >= widget.brightnessStep) {
            // Each applied change adds brightnessOffset / (brightnessStep * 100). With step 10, an
            // upward drag of 12 pixels adds 12 / 1000 = 0.012.
            attributes.screenBrightness = widget.brightnessOffset / (widget.brightnessStep * 100.0F)
                    + attributes.screenBrightness;
            if (attributes.screenBrightness > 1.0F) {
                attributes.screenBrightness = 1.0F;
            }
            // The lower clamp is 0.01 rather than 0, and the value is only written back to the
            // window when a full step was applied.
            if (attributes.screenBrightness <= 0.01F) {
                attributes.screenBrightness = 0.01F;
            }
            window.setAttributes(attributes);
            widget.brightnessOffset = 0.0F;
        }

        float brightness = attributes.screenBrightness;
        // The indicator reads the local attributes value, so it shows the seeded brightness even
        // before the first full step.
        widget.showIndicator(brightness <= 0.01F ? R.drawable.light_0
                : brightness <= 0.25F ? R.drawable.light_25
                : brightness <= 0.5F ? R.drawable.light_50
                : brightness < 1.0F ? R.drawable.light_75 : R.drawable.light_100,
                (int) (brightness * 100.0F));
    }

    /**
     * Builds the text "position/duration" with the duration part recoloured, plus a delta label.
     */
    private void showSeekProgress(int position, int duration, int deltaSeconds) {
        VideoGestureSeekWidget widget = seekWidget;
        String timeText = widget.formatTime(position) + "/" + widget.formatTime(duration);
        SpannableStringBuilder builder = new SpannableStringBuilder(timeText);
        // the total time after the slash gets its own color
        int start = timeText.indexOf("/") + 1;
        int end = timeText.length();
        builder.setSpan(new ForegroundColorSpan(widget.progressText.getContext().getResources()
                .getColor(R.color.video_gesture_sumtime)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A positive delta means a backward seek and shows as "-3s" for 3. Zero or negative shows
        // "+", so -5 shows "+5s".
        String deltaText = deltaSeconds > 0 ? "-" + Math.abs(deltaSeconds) + "s"
                : "+" + Math.abs(deltaSeconds) + "s";
        widget.progressText.setText(builder);
        widget.deltaProgressText.setText(deltaText);
        // Message 1 goes out at once. Message 0 is removed and re-posted on each call, so only one
        // is pending and it fires 500 ms after the latest seek update.
        widget.handler.sendEmptyMessage(1);
        Message message = widget.handler.obtainMessage(0);
        widget.handler.removeMessages(0);
        widget.handler.sendMessageDelayed(message, 500L);
    }

    /**
     * Always returns true, consuming every event. The control-panel check can end the call early,
     * so panel taps never reach detection. The end-of-gesture block reads gestureMode before
     * resetting it, and detection runs last.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // While the controls are shown and unlocked, touches on the top or bottom panel only
        // restart the 3 s hide timer and bypass gesture handling, unless a gesture is under way.
        if (this.controls.controlsShown) {
            boolean isCtrl = false;
            if (this.controls.isTouchInView(event, this.controls.bottomPannel)
                    || this.controls.isTouchInView(event, this.controls.topPannel)) {
                isCtrl = true;
            }
            if (isCtrl && !this.controls.locked && gestureMode == MODE_IDLE) { // leave controls as they are,
                                                   // current action is for control
                                                   // widgets
                this.controls.show(3000);
                return true;
            }
        }

        int action = event.getAction();

        // handle video gesture seek when finger slided away from screen
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureMode == MODE_SEEK) {
                // Playback is restarted before the seek is issued.
                if (resumeAfterSeek) {
                    playback.start();
                    resumeAfterSeek = false;
                }

                // do seek
                playback.seekTo(seekPosition);

                // Cleared so the next seek reads the live position again. seekOffset is not
                // cleared, so pixels below one step carry into the next seek drag.
                seekPosition = 0;
                seekDeltaSeconds = 0;
            }

            // An idle mode at up or cancel means no drag happened, so the touch toggles the
            // controls; when locked, the system UI is left alone. A double tap thus toggles the
            // controls on its first up, play and pause on its second down, and the controls again
            // on its second up.
            if (gestureMode == MODE_IDLE) {
                if (this.controls.locked) {
                    if (!this.controls.controlsShown) {
                        this.controls.show(3000);
                    } else {
                        this.controls.hide();
                    }
                } else {
                    if (!this.controls.controlsShown) {
                        this.controls.show(3000);
                        this.controls.showSystemUi();
                    } else {
                        this.controls.hide();
                        this.controls.hideSystemUi();
                    }
                }
            }

            // After a drag, shown controls are hidden 1000 ms later instead of after 3000.
            if (this.controls.controlsShown && gestureMode != MODE_IDLE) {
                this.controls.scheduleHide(1000);
            }
            gestureMode = MODE_IDLE;
        }

        // reset controller timer schedule when touch inside the screen
        if (action == MotionEvent.ACTION_MOVE && this.controls.controlsShown) {
            this.controls.show(3000);
        }

        // When locked, detection is skipped entirely, so no double tap or drag reaches the
        // listener.
        if (!this.controls.locked) {
            // run the gesture detection, which reports scrolls and double taps
            PlayerGestureDetector detector = this.gestureDetector;

            // Recycled and nulled at every up and cancel, so a fresh tracker is obtained for the
            // next gesture.
            if (detector.velocityTracker == null) {
                detector.velocityTracker = VelocityTracker.obtain();
            }
            detector.velocityTracker.addMovement(event);

            // A lifting pointer is left out of the focal point. Fingers at x 100 and 300 average
            // 200, but if the one at 300 is lifting, the focal x is 100 / 1 = 100.
            final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
            final int skipIndex = pointerUp ? event.getActionIndex() : -1;

            // Determine focal point
            float sumX = 0, sumY = 0;
            final int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                if (skipIndex == i) {
                    continue;
                }
                sumX += event.getX(i);
                sumY += event.getY(i);
            }
            final int div = pointerUp ? count - 1 : count;
            final float x = sumX / div;
            final float y = sumY / div;

            // Masking strips the pointer index bits, so secondary pointer actions match their
            // constants.
            switch (action & MotionEvent.ACTION_MASK) {
                // A second finger resets the drag origin to the new focal point and turns off tap
                // and double tap tracking, so a multi-finger touch is never taken for a tap.
                case MotionEvent.ACTION_POINTER_DOWN:
                    detector.lastX = x;
                    detector.downX = x;
                    detector.lastY = y;
                    detector.downY = y;
                    // Cancel show press, long press and taps
                    detector.handler.removeMessages(PlayerGestureDetector.SHOW_PRESS);
                    detector.handler.removeMessages(PlayerGestureDetector.LONG_PRESS);
                    detector.handler.removeMessages(PlayerGestureDetector.TAP);
                    detector.doubleTapConsumed = false;
                    detector.tapPossible = false;
                    detector.doubleTapTracking = false;
                    if (detector.longPressed) {
                        detector.longPressed = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (detector.singleTapListener != null) {
                        boolean hadTapMessage = detector.handler.hasMessages(PlayerGestureDetector.TAP);
                        if (hadTapMessage) {
                            detector.handler.removeMessages(PlayerGestureDetector.TAP);
                        }
                        // A double tap needs four things. A TAP message must still be pending from
                        // the previous down, which posted it DOUBLE_TAP_TIMEOUT ahead. Tracking
                        // must not have been turned off by movement or a second finger. This down
                        // must come within DOUBLE_TAP_TIMEOUT of the previous up. Its squared
                        // distance from the previous down must be below doubleTapDistanceSquare;
                        // offsets of 10 and 5 give 125.
                        if ((detector.downEvent != null) && (detector.upEvent != null) && hadTapMessage) {
                            MotionEvent down = detector.downEvent;
                            MotionEvent up = detector.upEvent;
                            boolean isDoubleTap = false;
                            if (detector.doubleTapTracking && (event.getEventTime() - up.getEventTime())
                                    <= PlayerGestureDetector.DOUBLE_TAP_TIMEOUT) {
                                int deltaX = (int) down.getX() - (int) event.getX();
                                int deltaY = (int) down.getY() - (int) event.getY();
                                isDoubleTap = (deltaX * deltaX + deltaY * deltaY < detector.doubleTapDistanceSquare);
                            }
                            if (isDoubleTap) {
                                detector.doubleTapConsumed = true;
                                detector.singleTapListener.onSingleTapConfirmed();
                            } else {
                                // This is a first down
                                detector.handler.sendEmptyMessageDelayed(PlayerGestureDetector.TAP,
                                        PlayerGestureDetector.DOUBLE_TAP_TIMEOUT);
                            }
                        } else {
                            // This is a first down
                            detector.handler.sendEmptyMessageDelayed(PlayerGestureDetector.TAP,
                                    PlayerGestureDetector.DOUBLE_TAP_TIMEOUT);
                        }
                    }

                    // downEvent is replaced only after the check above, which needs the previous
                    // one, and the old copy is recycled first.
                    detector.lastX = x;
                    detector.downX = x;
                    detector.lastY = y;
                    detector.downY = y;
                    if (detector.downEvent != null) {
                        detector.downEvent.recycle();
                    }
                    detector.downEvent = MotionEvent.obtain(event);
                    detector.tapPossible = true;
                    detector.doubleTapTracking = true;
                    detector.pressed = true;
                    detector.longPressed = false;

                    // Holding still past TAP_TIMEOUT plus LONG_PRESS_TIMEOUT makes the handler set
                    // longPressed and drop the tap. After that, moves no longer scroll until the
                    // finger lifts.
                    if (detector.longPressEnabled) {
                        detector.handler.removeMessages(PlayerGestureDetector.LONG_PRESS);
                        detector.handler.sendEmptyMessageAtTime(PlayerGestureDetector.LONG_PRESS,
                                detector.downEvent.getDownTime() + PlayerGestureDetector.TAP_TIMEOUT
                                        + PlayerGestureDetector.LONG_PRESS_TIMEOUT);
                    }
                    detector.handler.sendEmptyMessageAtTime(PlayerGestureDetector.SHOW_PRESS,
                            detector.downEvent.getDownTime() + PlayerGestureDetector.TAP_TIMEOUT);

                    break;
                // Resetting the origin to the remaining fingers' focal point keeps the next move
                // from jumping. Velocities are per 1000 ms, capped at maxFlingVelocity. If the
                // lifted pointer moved against any other pointer, giving a negative dot product,
                // the tracker history is cleared.
                case MotionEvent.ACTION_POINTER_UP:
                    detector.lastX = x;
                    detector.downX = x;
                    detector.lastY = y;
                    detector.downY = y;
                    // Check the dot product of current velocities.
                    // If the pointer that left was opposing another velocity vector, clear.
                    detector.velocityTracker.computeCurrentVelocity(1000, detector.maxFlingVelocity);
                    final int upIndex = event.getActionIndex();
                    final int id1 = event.getPointerId(upIndex);
                    final float x1 = detector.velocityTracker.getXVelocity(id1);
                    final float y1 = detector.velocityTracker.getYVelocity(id1);
                    for (int i = 0; i < count; i++) {
                        if (i == upIndex) {
                            continue;
                        }

                        final int id2 = event.getPointerId(i);
                        final float dotX = x1 * detector.velocityTracker.getXVelocity(id2);
                        final float dotY = y1 * detector.velocityTracker.getYVelocity(id2);

                        final float dot = dotX + dotY;
                        if (dot < 0) {
                            detector.velocityTracker.clear();
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!detector.longPressed) {
                        // Positive when moving left or up, since it is the previous position minus
                        // the current one.
                        final float scrollX = detector.lastX - x;
                        final float scrollY = detector.lastY - y;
                        if (detector.doubleTapConsumed) {
                            // Do not start scrolling anything until tap is confirmed.
                        } else if (detector.tapPossible) {
                            final int deltaX = (int) (x - detector.downX);
                            final int deltaY = (int) (y - detector.downY);
                            int distance = (deltaX * deltaX) + (deltaY * deltaY);
                            // Squared values avoid a square root. With touchSlopSquare 64, a
                            // travel of (6, 5) gives 61 and is still a tap. A travel of (6, 6)
                            // gives 72 and starts a scroll whose first distances cover the whole
                            // travel from the down point; it also cancels the pending tap, show
                            // press and long press.
                            if (distance > detector.touchSlopSquare) {
                                detector.listener.onScroll(detector.downEvent, event, scrollX, scrollY);
                                detector.lastX = x;
                                detector.lastY = y;
                                detector.tapPossible = false;
                                detector.handler.removeMessages(PlayerGestureDetector.TAP);
                                detector.handler.removeMessages(PlayerGestureDetector.SHOW_PRESS);
                                detector.handler.removeMessages(PlayerGestureDetector.LONG_PRESS);
                            }
                            if (distance > detector.doubleTapSlopSquare) {
                                detector.doubleTapTracking = false;
                            }
                        } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                            // Once scrolling, every move of at least 1 pixel on either axis is
                            // reported. Smaller moves add up, because lastX and lastY stay put
                            // until a report.
                            detector.listener.onScroll(detector.downEvent, event, scrollX, scrollY);
                            detector.lastX = x;
                            detector.lastY = y;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    detector.pressed = false;
                    // Kept as upEvent so the next down can time a double tap against it; the
                    // previous copy is recycled below.
                    MotionEvent currentUp = MotionEvent.obtain(event);
                    if (detector.doubleTapConsumed) {
                        // Do not perform a single tap...
                    } else if (detector.longPressed) {
                        detector.handler.removeMessages(PlayerGestureDetector.TAP);
                        detector.longPressed = false;
                    } else if (detector.tapPossible) {
                        // a tap up needs no handling here
                    } else {
                        // A fling must travel the minimum tap distance
                        final VelocityTracker vt = detector.velocityTracker;
                        final int pointerId = event.getPointerId(0);
                        vt.computeCurrentVelocity(1000, detector.maxFlingVelocity);
                        final float velocityY = vt.getYVelocity(pointerId);
                        final float velocityX = vt.getXVelocity(pointerId);

                        if ((Math.abs(velocityY) > detector.minFlingVelocity)
                                || (Math.abs(velocityX) > detector.minFlingVelocity)) {
                            // flings are not handled
                        }
                    }
                    if (detector.upEvent != null) {
                        detector.upEvent.recycle();
                    }
                    detector.upEvent = currentUp;
                    if (detector.velocityTracker != null) {
                        // This may have been cleared when we called out to the
                        // application above.
                        detector.velocityTracker.recycle();
                        detector.velocityTracker = null;
                    }
                    detector.doubleTapConsumed = false;
                    detector.handler.removeMessages(PlayerGestureDetector.SHOW_PRESS);
                    detector.handler.removeMessages(PlayerGestureDetector.LONG_PRESS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    detector.handler.removeMessages(PlayerGestureDetector.SHOW_PRESS);
                    detector.handler.removeMessages(PlayerGestureDetector.LONG_PRESS);
                    detector.handler.removeMessages(PlayerGestureDetector.TAP);
                    // The tracker is non-null here because it was obtained earlier in this same
                    // call.
                    detector.velocityTracker.recycle();
                    detector.velocityTracker = null;
                    detector.doubleTapConsumed = false;
                    detector.pressed = false;
                    detector.tapPossible = false;
                    detector.doubleTapTracking = false;
                    if (detector.longPressed) {
                        detector.longPressed = false;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }
}
