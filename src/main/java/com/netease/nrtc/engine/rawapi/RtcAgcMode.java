package com.netease.nrtc.engine.rawapi;

/** The AGC modes (0 adaptive analog, 1 adaptive digital, 2 fixed digital). */
public interface RtcAgcMode {
    static boolean isSupported(int mode) {
        // Accepts exactly 0, 1 and 2.
        return mode >= 0 && mode <= 2;
    }
}
