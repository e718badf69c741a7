// Stand-in for the log-trace collector/uploader: collects and uploads nothing.
package com.netease.nrtc.utility.trace;

import com.netease.nrtc.engine.impl.LogTraceConfig;

public class LogTraceManager {
    private LogTraceManager() {
    }

    public static LogTraceManager create(String logDir) {
        return new LogTraceManager();
    }

    public void start(LogTraceConfig config) {
    }

    public void release() {
    }
}
