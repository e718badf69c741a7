// Stand-in for the API-event batch upload: keeps the events of the running batch in memory, uploads nothing.
package com.netease.nrtc.reporter.event;

import java.util.ArrayList;
import java.util.List;

public class ApiEventReporter {
    public static final int MUTE_LOCAL_AUDIO = 1;
    public static final int MUTE_REMOTE_AUDIO = 2;
    public static final int EXTERNAL_AUDIO_SOURCE = 3;
    public static final int MICROPHONE_MUTE = 4;
    public static final int SPEAKERPHONE = 5;
    public static final int PLAY_CAPTURED_AUDIO = 6;

    private static final ApiEventReporter INSTANCE = new ApiEventReporter();
    private final List<ApiEvent> events = new ArrayList<>();
    private boolean started;

    public static ApiEventReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        events.clear();
    }

    public synchronized void add(ApiEvent event) {
        if (started) {
            events.add(event);
        }
    }
}
