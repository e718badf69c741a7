package com.netease.nrtc.sdk.common.statistics;

/** Network quality sample of one user. */
public class NetStats {
    /**
     * Public mutable fields with no checks. All three are 0 until set.
     */
    public int rtt;
    public int audioLostRate;
    public int videoLostRate;
}
