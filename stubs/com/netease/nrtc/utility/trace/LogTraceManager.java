// Stand-in for the log-trace collector/uploader: remembers the request, uploads nothing.
package com.netease.nrtc.utility.trace;

import com.netease.nrtc.engine.impl.LogTraceConfig;

public class LogTraceManager {
    private final String logDir;
    private LogTraceConfig config;

    private LogTraceManager(String logDir) {
        this.logDir = logDir;
    }

    public static LogTraceManager create(String logDir) {
        return new LogTraceManager(logDir);
    }

    public synchronized void start(LogTraceConfig config) {
        this.config = config;
    }

    public synchronized void release() {
        config = null;
    }
}
