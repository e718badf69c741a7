/*
 * Mutable holder for the facts a join report carries: user and channel, multi mode, server
 * recording settings, turn address, QoS gray-scale type and login code. Setters store values
 * unchanged, and toString prints all ten fields in declaration order.
 */
package com.netease.nrtc.reporter.join;

/** What the join report tells about a call that logged in. */
public class JoinInfo {
    /**
     * Ids are Strings here, unlike the long ids in NEMediaEngineConfig, so user id 1001 would be
     * stored as "1001".
     */
    private String uid;
    private String channel;
    private boolean multiMode;
    private boolean serverAudioRecord;
    private boolean serverVideoRecord;
    private int serverRecordMode;
    private boolean serverRecordSpeaker;
    private String turnIp;
    /**
     * A single int, where the realtime session record has four gray-scale types and the engine
     * config has a boolean.
     */
    private int qosGrayScaleType;
    private int loginCode;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setServerAudioRecord(boolean serverAudioRecord) {
        this.serverAudioRecord = serverAudioRecord;
    }

    public void setServerVideoRecord(boolean serverVideoRecord) {
        this.serverVideoRecord = serverVideoRecord;
    }

    public void setServerRecordMode(int serverRecordMode) {
        this.serverRecordMode = serverRecordMode;
    }

    public void setServerRecordSpeaker(boolean serverRecordSpeaker) {
        this.serverRecordSpeaker = serverRecordSpeaker;
    }

    public void setTurnIp(String turnIp) {
        this.turnIp = turnIp;
    }

    public void setQosGrayScaleType(int qosGrayScaleType) {
        this.qosGrayScaleType = qosGrayScaleType;
    }

    public void setLoginCode(int loginCode) {
        this.loginCode = loginCode;
    }

    @Override
    public String toString() {
        // String concatenation prints a null uid, channel or turnIp as the text null rather than
        // failing.
        return "JoinInfo{uid=" + uid + ", channel=" + channel + ", multiMode=" + multiMode
                + ", serverAudioRecord=" + serverAudioRecord + ", serverVideoRecord=" + serverVideoRecord
                + ", serverRecordMode=" + serverRecordMode + ", serverRecordSpeaker=" + serverRecordSpeaker
                + ", turnIp=" + turnIp + ", qosGrayScaleType=" + qosGrayScaleType + ", loginCode=" + loginCode + "}";
    }
}
