package com.netease.nrtc.sdk.common.statistics;

/** Call statistics of one user, reported when the user leaves. */
public class RtcStats {
    /**
     * Java starts these at 0, so the -1 meaning unknown must be assigned explicitly.
     */
    public long uid;
    /** -1 when unknown. */
    public long duration;
    /** -1 when unknown. */
    public int freezeSessionRate;
}
