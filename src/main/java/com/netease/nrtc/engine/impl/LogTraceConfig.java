package com.netease.nrtc.engine.impl;

/** Settings for log-trace collection during a call. */
public class LogTraceConfig {
    /**
     * Final: the setting is fixed at construction.
     */
    private final boolean enabled;

    public LogTraceConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
