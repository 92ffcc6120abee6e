// Stand-in for the ExoPlayer 1 engine's Util (not served by any registry), written from this
// project's callers: the SDK level and a user agent for the app.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** "App/versionName (Linux;Android release)"; the version is "?" when it cannot be read. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Lacks the ExoPlayerLib version suffix that ExoPlayer's user agent ends with.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
