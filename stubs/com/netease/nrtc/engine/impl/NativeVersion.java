// Stand-in for the native library's build version (a JNI query): the Java stand-ins are built with the API.
package com.netease.nrtc.engine.impl;

import com.netease.nrtc.engine.rawapi.IRtcEngine;

public final class NativeVersion {
    private NativeVersion() {
    }

    public static int nativeBuildVersionCode() {
        return IRtcEngine.versionCode();
    }
}
