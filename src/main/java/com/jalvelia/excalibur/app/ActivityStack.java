/*
 * Holds the app-wide sets of open activities as map keys, so they can all be finished together
 * when the app shuts down. One lazily created instance is shared through getInstance.
 * trackedActivities has weak keys, so an activity that is otherwise unreachable drops out on its
 * own.
 */
package com.jalvelia.excalibur.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动的堆栈。
 */
public class ActivityStack {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    public static final Logger logger = LoggerFactory.getLogger(ActivityStack.class);

    private static ActivityStack instance = null;
    public Map<Activity, Boolean> activities;
    public Map<Activity, Boolean> trackedActivities = new WeakHashMap<>();

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    /**
     * 获取实例对象。
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {
    }

    // ----------------------------------------
    // 初级方法
    // ----------------------------------------

    static void finishActivities(Map<Activity, Boolean> activities) {
        // Null is allowed and does nothing. Every key is finished, and then the map is emptied so
        // the same activities are not finished twice.
        if (activities != null) {
            logger.info("finish activities. size={}.", activities.size());
            for (Activity act : activities.keySet()) {
                logger.info("finish {}.", act);
                act.finish();
            }
            activities.clear();
        }
    }
}
