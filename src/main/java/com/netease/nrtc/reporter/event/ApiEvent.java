package com.netease.nrtc.reporter.event;

/** One use of an API (ApiEventReporter constant) with its boolean argument. */
public class ApiEvent {
    /**
     * Final public fields, so an event never changes after it is made.
     */
    public final int event;
    public final boolean value;

    public ApiEvent(int event, boolean value) {
        this.event = event;
        this.value = value;
    }
}
