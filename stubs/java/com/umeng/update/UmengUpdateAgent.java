// Stand-in for the update service's agent (the service's library is not served): the check finds
// no update.
package com.umeng.update;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UmengUpdateAgent {

    private static final Logger logger = LoggerFactory.getLogger(UmengUpdateAgent.class);

    public static void update(Context context) {
        // Shows no dialog and makes no request.
        logger.info("update check: no update.");
    }
}
