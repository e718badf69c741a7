/*
 * A lazily made singleton wraps a cached thread pool of daemon threads named "nrtc-shared".
 * shutdown clears the singleton, so the next getInstance builds a fresh pool.
 */
package com.netease.nrtc.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background executor shared by the engine's helpers; made again after a shutdown. */
public class SharedExecutor {
    private static SharedExecutor instance;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "nrtc-shared");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized SharedExecutor getInstance() {
        if (instance == null) {
            instance = new SharedExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        synchronized (SharedExecutor.class) {
            // Clears the reference only if it still points to this object, so shutting down an
            // older instance leaves a newer one in place.
            if (instance == this) {
                instance = null;
            }
        }
        executor.shutdown();
    }
}
