package com.netease.nrtc.reporter.event;

/** One use of an API (ApiEventReporter constant) with its boolean argument. */
public class ApiEvent {
    public final int event;
    public final boolean value;
    public final long time;

    public ApiEvent(int event, boolean value) {
        this.event = event;
        this.value = value;
        this.time = System.currentTimeMillis();
    }
}
