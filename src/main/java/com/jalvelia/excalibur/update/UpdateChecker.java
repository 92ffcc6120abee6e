/*
 * Holds what one update check needs: the activity as its context, a shared logger and the
 * autoCheck flag, which stays false until set, so a check counts as user-asked unless marked.
 */
package com.jalvelia.excalibur.update;

import android.app.Activity;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state of one update check, which the update service runs with this context;
 * autoCheck tells a check at start from one the user asked for.
 */
public class UpdateChecker {

    public static final Logger logger = LoggerFactory.getLogger(UpdateChecker.class);

    public final Context context;

    public boolean autoCheck = false;

    public UpdateChecker(Activity activity) {
        this.context = activity;
    }
}
