/*
 * Carries the parameters the media engine reports on connect, as a mutable holder. Setters store
 * values unchanged, getters return them, and toString prints all seven fields on one line for
 * logging.
 */
package com.netease.nrtc.internal;

/** What was agreed when the call connected: codecs, peer decode resolution, protocol versions, net type. */
public class ConnectInfo {
    private long audioCodec;
    private long videoCodec;
    private long videoDecodeResolution;
    private long myProtocolVersion;
    private long remoteProtocolVersion;
    /**
     * Has a setter but no getter, so outside this class it shows up only through toString.
     */
    private int connectionMode;
    private int netType;

    /** Codec ids as decimal digits in order of preference, e.g. 42. */
    public void setAudioCodec(long codecs) {
        audioCodec = codecs;
    }

    public long getAudioCodec() {
        return audioCodec;
    }

    public void setVideoCodec(long codec) {
        videoCodec = codec;
    }

    public long getVideoCodec() {
        return videoCodec;
    }

    public void setVideoDecodeResolution(long resolution) {
        videoDecodeResolution = resolution;
    }

    public long getVideoDecodeResolution() {
        return videoDecodeResolution;
    }

    public void setMyProtocolVersion(long version) {
        myProtocolVersion = version;
    }

    public long getMyProtocolVersion() {
        return myProtocolVersion;
    }

    public void setRemoteProtocolVersion(long version) {
        remoteProtocolVersion = version;
    }

    public long getRemoteProtocolVersion() {
        return remoteProtocolVersion;
    }

    public void setConnectionMode(int mode) {
        connectionMode = mode;
    }

    /**
     * Stored unconverted. If the value is an engine code, NetTypeConverter.fromNative maps it to
     * the Java-side scale: 4 becomes 50, and anything outside 0..6 becomes 10.
     */
    public void setNetType(int nativeNetType) {
        netType = nativeNetType;
    }

    public int getNetType() {
        return netType;
    }

    @Override
    public String toString() {
        // Protocol versions print as local/remote, e.g. protocol=3/2 when myProtocolVersion is 3
        // and remoteProtocolVersion is 2.
        return "ConnectInfo{audioCodec=" + audioCodec + ", videoCodec=" + videoCodec + ", decodeRes="
                + videoDecodeResolution + ", protocol=" + myProtocolVersion + "/" + remoteProtocolVersion
                + ", mode=" + connectionMode + ", netType=" + netType + "}";
    }
}
