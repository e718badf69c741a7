package com.netease.nrtc.engine.impl;

/** A user in the channel (the local user too). */
public class UserInfo {
    public long uid;
    public int protocolVersion;
    public int clientType;
    /** 0 = low-energy client. */
    public int energyLevel;
    /** SystemClock.elapsedRealtime() when the user joined. */
    public long joinTime;
}
