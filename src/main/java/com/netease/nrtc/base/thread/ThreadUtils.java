package com.netease.nrtc.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The engine's worker thread and Handler helpers. */
public class ThreadUtils {
    /**
     * One daemon thread: tasks run strictly in submission order, and the thread does not keep the
     * process alive.
     */
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "nrtc-engine");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the task on the single engine thread, after the tasks queued before it. */
    public static void runOnEngineThread(Runnable task) {
        ENGINE.execute(task);
    }

    public static void post(Handler handler, Runnable task) {
        handler.post(task);
    }

    /** Runs the task on the handler's thread and waits until it is done; inline when already on that thread. */
    public static void runSync(Handler handler, Runnable task) {
        // Running inline avoids posting to our own queue and then waiting on it forever.
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                task.run();
            } finally {
                // In finally so that a throwing task still releases the waiting caller.
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The caller returns without waiting, and the task may
            // still run later.
            Thread.currentThread().interrupt();
        }
    }

    /** Drops the tasks posted to the handler with this token. */
    public static void cancel(Handler handler, Object token) {
        // A null token removes every pending task of the handler.
        handler.removeCallbacksAndMessages(token);
    }
}
