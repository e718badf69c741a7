/*
 * Keeps engine-wide settings in plain public static fields that any class can read or write
 * without locking; each value lasts for the whole process until overwritten.
 */
package com.netease.nrtc.engine.impl;

import android.content.Context;

/** Process-wide state of the engine. */
public class GlobalState {
    public static Context context;
    public static String appKey;
    public static boolean gplEnabled;
    /** SystemClock.elapsedRealtime() when the engine was created. */
    public static long startTime;
    public static int channelProfile;
    public static boolean liteMode;
    public static int platformType;
    public static long userId;
    public static boolean trackLocalRecording;
    public static boolean localRecording;
    public static boolean trackRemoteRecording;
    public static boolean remoteRecording;
}
