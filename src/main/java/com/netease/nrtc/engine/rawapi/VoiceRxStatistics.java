package com.netease.nrtc.engine.rawapi;

/** Audio receive summary of a call, handed to the media engine at leave. */
public class VoiceRxStatistics {
    public int freezeSessionRate;
    public int gapPacketCount;
    public int outOfDatePacketCount;
}
