/*
 * Static helpers: show wraps Toast.makeText with the caller's text and duration, showExitToast
 * uses it with the exit string, and the two size methods read the current display metrics.
 */
package com.jalvelia.excalibur.ui2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.jalvelia.excalibur.R;

/**
 * Toasts and the screen size in pixels.
 */
public class ToastUtil {

    /**
     * The toast of the first back press on the main screen.
     */
    public static void showExitToast(Context context) {
        show(context, context.getString(R.string.exit_tips), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static int getScreenWidth(Context context) {
        // Read from the context's resources on every call, so the values follow the current
        // orientation; they are raw pixels, not dp.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
