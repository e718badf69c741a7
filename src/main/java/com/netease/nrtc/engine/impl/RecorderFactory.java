package com.netease.nrtc.engine.impl;

import com.netease.nrtc.rec.FileRecorder;
import com.netease.nrtc.rec.Recorder;

/** Makes the engine's local recorder. */
public class RecorderFactory {
    public static Recorder create() {
        // A new FileRecorder on every call; none is cached.
        return new FileRecorder();
    }
}
