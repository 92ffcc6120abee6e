package com.jalvelia.excalibur.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the gesture detection state for the player: slops, timeouts, the tracked down and up
 * events and the delayed show press, long press and tap messages. The {@link GestureEventListener}
 * callback is notified of scrolls. Touch events are fed in by {@link PlayerGestureController}.
 */
public class PlayerGestureDetector {
    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(PlayerGestureDetector.class);

    /**
     * Message codes for the handler; they must stay distinct, and any other code makes the handler
     * throw.
     */
    static final int SHOW_PRESS = 1;
    static final int LONG_PRESS = 2;
    static final int TAP = 3;

    /**
     * Timeouts in milliseconds, read once from ViewConfiguration when the class loads.
     */
    static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * The listener that is used to notify when gestures occur. If you only want to listen for a
     * subset it might be easier to extend {@link SimpleGestureListener}.
     */
    public interface GestureEventListener {

        /**
         * Notified when a scroll occurs with the initial on down {@link MotionEvent} and the current move
         * {@link MotionEvent}. The distance in x and y is also supplied for convenience.
         * 
         * @param e1 The first down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled since the last call
         *            to onScroll. This is NOT the distance between {@code e1}
         *            and {@code e2}.
         * @param distanceY The distance along the Y axis that has been scrolled since the last call
         *            to onScroll. This is NOT the distance between {@code e1}
         *            and {@code e2}.
         * @return true if the event is consumed, else false
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /**
     * The listener that is notified of a confirmed tap.
     */
    public interface SingleTapListener {

        /**
         * Notified when a second down follows a tap within the double tap timeout and slop.
         * 
         * @return true if the event is consumed, else false
         */
        boolean onSingleTapConfirmed();
    }

    /**
     * A convenience class to extend when you only want to listen for a subset of all the gestures.
     * This implements all methods in the {@link GestureEventListener} but does nothing.
     */
    public static class SimpleGestureListener implements SingleTapListener, GestureEventListener {

        public SimpleGestureListener() {

        }

        @Override
        public boolean onSingleTapConfirmed() {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the detector, which is why construction belongs on the UI thread.
     */
    private final class GestureHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PRESS: {
                    GestureEventListener showPressListener = listener;
                    MotionEvent showPressEvent = downEvent;
                    break;
                }

                // A long press cancels the pending tap, and longPressed stops scroll reports until
                // the next down.
                case LONG_PRESS:
                    handler.removeMessages(TAP);
                    longPressed = true;
                    break;

                case TAP:
                    // If the user's finger is still down, do not count it as a tap
                    if (singleTapListener != null && !pressed) {
                        SingleTapListener tapListener = singleTapListener;
                        MotionEvent tapEvent = downEvent;
                    }
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg); // never
            }
        }
    }

    /**
     * Distances are kept squared so they can be compared with dx² + dy² without a square root.
     */
    int touchSlopSquare;
    int doubleTapSlopSquare;
    int doubleTapDistanceSquare;
    int minFlingVelocity;
    int maxFlingVelocity;
    private float doubleTapScale = 1.3F;

    final GestureEventListener listener;
    SingleTapListener singleTapListener;

    boolean doubleTapConsumed;

    boolean longPressEnabled;
    boolean tapPossible;
    boolean doubleTapTracking;
    boolean pressed;
    boolean longPressed;

    MotionEvent downEvent;
    MotionEvent upEvent;
    VelocityTracker velocityTracker;

    float downX;
    float downY;
    float lastX;
    float lastY;

    /**
     * Handles the delayed show press, long press and tap messages.
     */
    final Handler handler = new GestureHandler();

    /**
     * Creates a detector with the supplied listener.
     * You may only use this constructor from a UI thread (this is the usual situation).
     * 
     * @param context
     * @param listener
     * 
     * @throws NullPointerException if {@code listener} is null.
     */
    public PlayerGestureDetector(Context context, GestureEventListener listener) {
        this.listener = listener;
        // Runs before the null check; null is no instance, so singleTapListener stays null and the
        // constructor still throws below.
        if (listener instanceof SingleTapListener) {
            singleTapListener = (SingleTapListener) listener;
        }
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        // Long press messages are scheduled on every down.
        this.longPressEnabled = true;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapTouchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.touchSlopSquare = touchSlop * touchSlop;
        // doubleTapTouchSlop reads getScaledTouchSlop too, so doubleTapSlopSquare equals
        // touchSlopSquare.
        this.doubleTapSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
        // Scaled by 1.3: a 100 px double tap slop gives 10000 × 1.3 = 13000, a radius of about 114
        // px.
        this.doubleTapDistanceSquare = (int) (doubleTapSlop * doubleTapSlop * doubleTapScale);

    }
}
