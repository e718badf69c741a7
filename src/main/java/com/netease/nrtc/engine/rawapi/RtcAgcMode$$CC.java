package com.netease.nrtc.engine.rawapi;

/** Static part of the AGC modes (0 adaptive analog, 1 adaptive digital, 2 fixed digital). */
public class RtcAgcMode$$CC {
    public static boolean isSupported$$STATIC$$(int mode) {
        return mode >= 0 && mode <= 2;
    }
}
