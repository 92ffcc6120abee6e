/*
 * Wraps the default SharedPreferences of the given context and reads the mobile-network setting
 * from it; callers go through the static current, which is null outside the application's
 * lifetime.
 */
package com.jalvelia.excalibur.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. The application sets
 * {@link #current} when it starts and clears it when it ends.
 */
public class SettingsPrefs {

    public static SettingsPrefs current;

    public final SharedPreferences prefs;

    public SettingsPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Whether playing on a mobile network is allowed without asking; off until the user turns it
     * on in the settings.
     */
    public boolean isMobileUseable() {
        // A missing key reads as false, so until the setting is saved a mobile network always
        // needs a yes in the dialog.
        return prefs.getBoolean("useable_when_mobile_network", false);
    }
}
