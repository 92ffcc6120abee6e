/*
 * Keeps a visible flag in step with the system bars over one view. hide and show set the view's
 * system UI flags and then the flag, and install adds a listener so that bars the system brings
 * back clear the flag too. setVisible is the one place the flag changes, and it calls the listener
 * only on a real change, so a second hide, or the system's echo of our own hide, gives no extra
 * call.
 */
package com.jalvelia.excalibur.ui2;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars over a view (the player) and tells its listener
 * whenever they go or come back, also when the system brings them back on a touch.
 */
public class FullScreenHelper {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private final View view;
    /**
     * The system UI flags that hide the bars: the status bar and the flags given to create.
     */
    private final int hideFlags;
    private boolean visible = true;
    private VisibilityListener listener;

    private FullScreenHelper(View view, int flags) {
        this.view = view;
        // FULLSCREEN is always added, so the hidden state needs at least the status bar flag; e.g.
        // flags 2 (HIDE_NAVIGATION) gives hideFlags 2 | 4 = 6.
        this.hideFlags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    /**
     * flags are View.SYSTEM_UI_FLAG_* values added to the status bar's when hiding, e.g. 2 for
     * SYSTEM_UI_FLAG_HIDE_NAVIGATION.
     */
    public static FullScreenHelper create(Activity activity, View view, int flags) {
        return new FullScreenHelper(view, flags);
    }

    /**
     * Follows the system's own changes of the bars from now on.
     */
    public void install() {
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The bars count as hidden only while every hide flag is still set; e.g. with
                // hideFlags 6, a visibility of 4 (navigation back after a touch) gives visible
                // true.
                setVisible((visibility & hideFlags) != hideFlags);
            }
        });
    }

    public void hide() {
        view.setSystemUiVisibility(hideFlags);
        setVisible(false);
    }

    public void show() {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setVisible(true);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }
}
