// Stand-in for the analytics service's agent (the service's library is not served): events are
// written to the log, nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobclickAgent {

    private static final Logger logger = LoggerFactory.getLogger(MobclickAgent.class);

    /**
     * Ignores the context; the agent keeps no session data to save.
     */
    public static void onKillProcess(Context context) {
        logger.info("analytics: process ends, nothing kept to save.");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        logger.info("analytics event: id = {}, params = {}, value = {}", eventId, params, value);
    }
}
