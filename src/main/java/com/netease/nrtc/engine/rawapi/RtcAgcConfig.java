package com.netease.nrtc.engine.rawapi;

/** Automatic gain control settings; a null field leaves that setting as it is. */
public class RtcAgcConfig {
    /** 0 adaptive analog, 1 adaptive digital, 2 fixed digital. */
    public Integer mode;
    /**
     * Boxed types, so that null can mean keep the current setting.
     */
    public Boolean limiterEnabled;
    public Integer compressionGainDb;
    public Integer targetLevelDbfs;
}
