/*
 * Installs a process-wide crash recorder at app start. Each uncaught exception is appended to a
 * report file in the cache directory, with a timestamp and the thread name, and is then passed to
 * the handler installed before it, so normal crash handling still runs.
 */
package com.mirarel.app;

import android.app.Application;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class BaseApplication extends Application {
    /** A crash report is left in cacheDir/cacheFileName; MainActivity.onResume uploads and deletes it. */
    public static File cacheDir;
    public static String cacheFileName = "crash.log";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before saveCrashReports, which builds the report path from this field.
        cacheDir = getCacheDir();
        NimUIKit.init(this);
        saveCrashReports();
    }

    /** Writes each uncaught exception to the crash report, then hands it on to the previous handler. */
    private void saveCrashReports() {
        final File reportFile = new File(cacheDir, cacheFileName);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The file is opened in append mode, so reports from several crashes collect in
                // one file until it is deleted. A failed write is ignored so the exception still
                // reaches the previous handler.
                try (PrintWriter out = new PrintWriter(new FileWriter(reportFile, true))) {
                    out.println(new Date() + " thread " + thread.getName());
                    e.printStackTrace(out);
                } catch (IOException ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
