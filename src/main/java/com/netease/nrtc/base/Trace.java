/*
 * Keeps one process-wide logging setup in static fields: a level filter and an optional file
 * writer. Every public logging method goes through one synchronized log method. That method
 * compares the level with the filter, prints to logcat, and appends a timestamped line to the file
 * when one is open.
 */
package com.netease.nrtc.base;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Engine log: to logcat and, once a trace file is set, to that file. The filter drops messages below its level
 * (debug 2, info 3, warning 4, error 5), so 1 logs everything and 3 is the release level.
 */
public class Trace {
    private static final int DEBUG = 2;
    private static final int INFO = 3;
    private static final int WARN = 4;
    private static final int ERROR = 5;
    private static int filter = 1;
    private static Writer writer;
    /**
     * A shared SimpleDateFormat is not thread-safe; it is used only inside the synchronized log
     * method.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized void init() {
        // Resets the filter to log everything and drops any open trace file.
        filter = 1;
        close();
    }

    public static synchronized void release() {
        close();
    }

    public static synchronized void nativeSetTraceFilter(int level) {
        filter = level;
    }

    public static synchronized void nativeSetTraceFile(String path, boolean append) {
        // Any previous file is closed first; if opening fails, the writer stays null and logging
        // goes to logcat only.
        close();
        try {
            writer = new FileWriter(path, append);
        } catch (IOException e) {
            Log.e("Trace", "can not open trace file " + path, e);
        }
    }

    public static void d(String tag, String message) {
        log(DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(INFO, tag, message);
    }

    /** Logs under a session tag (a separate log stream, e.g. publish/subscribe). */
    public static void i(String tag, long sessionTag, String message) {
        log(INFO, tag + "#" + sessionTag, message);
    }

    public static void w(String tag, String message) {
        log(WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(ERROR, tag, message);
    }

    public static void e(String tag, long sessionTag, String message) {
        log(ERROR, tag + "#" + sessionTag, message);
    }

    private static synchronized void log(int level, String tag, String message) {
        if (level < filter) {
            return;
        }
        // level + 1 maps these levels onto android.util.Log priorities; for example, warn 4
        // becomes Log.WARN (5).
        Log.println(level + 1, tag, String.valueOf(message));
        if (writer != null) {
            try {
                // level - DEBUG picks the letter from "DIWE"; for example, info 3 gives 'I'.
                writer.write(TIME.format(new Date()) + " " + "DIWE".charAt(level - DEBUG) + "/" + tag + ": " + message
                        + "\n");
                writer.flush();
            } catch (IOException e) {
                // A failed write closes the file, so later messages go to logcat only.
                close();
            }
        }
    }

    private static void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // nothing more to write to
            }
            writer = null;
        }
    }
}
