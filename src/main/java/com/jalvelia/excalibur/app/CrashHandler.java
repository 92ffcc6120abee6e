/*
 * Handles any exception that no thread caught. It logs the exception with its whole cause chain,
 * writes the stack text to crash/crash.log under the app's external cache directory, and then
 * shuts the app down through Application.onTerminate. The constructor remembers its own thread and
 * a Handler bound to that thread, so the shutdown always runs on the thread that built the
 * handler.
 */
package com.jalvelia.excalibur.app;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java 未处理异常的默认处理程序。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    private static final Logger logger = LoggerFactory.getLogger(CrashHandler.class);

    private final Application application;
    private Thread creatorThread;
    private Handler handler;

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    public CrashHandler(Application application) {
        this.application = application;
        // new Handler() binds to the current thread's Looper, so later posts from any other thread
        // run on this thread.
        handler = new Handler();
        creatorThread = Thread.currentThread();
    }

    // ----------------------------------------
    // 重写方法
    // ----------------------------------------
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        logger.error("e = {}", ex);

        Throwable child = ex.getCause();
        while (child != null) {
            logger.error("cause = {}", child);
            child = child.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        // printStackTrace already writes the causes; after it, each cause's trace is also written
        // out on its own.
        child = ex.getCause();
        while (child != null) {
            child.printStackTrace(pw);
            child = child.getCause();
        }

        String stack = sw.toString();
        pw.close();

        try {
            // The file is written only when external storage is mounted and a cache directory
            // exists; otherwise the trace is only logged. writeStringToFile replaces any earlier
            // crash.log, so only the latest crash is kept.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File cacheDir = application.getApplicationContext().getExternalCacheDir();

                if (cacheDir != null) {
                    File crashDir = FileUtils.getFile(cacheDir, "crash");
                    crashDir.mkdirs();
                    File crashFile = FileUtils.getFile(crashDir, "crash.log");
                    FileUtils.writeStringToFile(crashFile, stack);
                }
            }
        } catch (IOException e) {
            logger.warn("e = {}", e);
        }

        // 不在创建处理器的线程时，通过该线程的 Handler 执行。
        if (Thread.currentThread() != creatorThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    application.onTerminate();
                }
            });
        } else {
            application.onTerminate();
        }
    }
}
