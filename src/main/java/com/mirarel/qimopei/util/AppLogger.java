package com.mirarel.qimopei.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's own log: each line goes to logcat and to an in-memory log that LogViewUtil shows.
 */
public class AppLogger {
    private static final int MAX_LINES = 500;
    private static final List<String> lines = new ArrayList<>();

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
        // A new formatter per call, since SimpleDateFormat must not be shared between threads.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        // Callers may log from any thread; the lock also guards getText.
        synchronized (lines) {
            // At 500 lines the oldest is dropped, so the log keeps the latest 500.
            if (lines.size() == MAX_LINES) {
                lines.remove(0);
            }
            lines.add(time + " " + tag + ": " + msg);
        }
    }

    /** The logged lines, oldest first, one per line. */
    public static String getText() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }
}
