/*
 * Sets up process-wide services when the app starts, and tears them down and kills the process on
 * termination. The crash handler is installed first, so an uncaught failure in the later setup
 * steps also reaches it. That handler calls onTerminate, which finishes the stacked activities,
 * clears the shared settings and ends the process.
 */
package com.jalvelia.excalibur.app;

import com.activeandroid.app.Application;
import com.jalvelia.excalibur.ui2.NetworkMonitor;
import com.jalvelia.excalibur.ui2.SettingsPrefs;
import com.jalvelia.mediaserver.MediaServer;
import com.umeng.analytics.MobclickAgent;

/**
 * The {@link android.app.Application} implementation.
 */
public class ExcaliburApplication extends Application {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    public static ExcaliburApplication instance;

    // ----------------------------------------
    // 重写方法
    // ----------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 设置全局的异常处理器。
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // 设置各种 Prefs
        SettingsPrefs.current = new SettingsPrefs(this);
        // 设置网络监听器。
        NetworkMonitor.init(this);

        // 初始化多媒体服务器。
        MediaServer.init("http://www.videosite.example/", 8088);
        MediaServer.start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;

        NetworkMonitor.release();

        // activities is set to null after it is finished, so a later call to finishActivities on
        // it does nothing.
        ActivityStack stack = ActivityStack.getInstance();
        ActivityStack.finishActivities(stack.activities);
        stack.activities = null;
        ActivityStack.finishActivities(stack.trackedActivities);

        SettingsPrefs.current = null;

        // Statistics are saved before the kill because nothing after killProcess can be relied on
        // to run.
        MobclickAgent.onKillProcess(this); // (Umeng) 调用这个方法在应用 kill掉之前及时保存在内存中的统计数据。

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
