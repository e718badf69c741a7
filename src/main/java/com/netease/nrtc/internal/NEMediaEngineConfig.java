/*
 * Collects the media engine's login parameters in one mutable object: identity, proxy, TURN and
 * SOCKS5 routing, codecs, encryption, server recording, live streaming and QoS tuning. Every
 * setter stores its argument as given, with no validation and no defaults beyond Java's zero,
 * false and null, so a field nobody sets keeps that zero value. Only eight members read values
 * back: getProxy, getTurn, getUserId, getChannelId, getVideoCodec, isVideoEnabled, isAudience and
 * isMultiMode.
 */
package com.netease.nrtc.internal;

/** Login configuration handed to the media engine. */
public class NEMediaEngineConfig {
    private int userType;
    private String appKeyChannel;
    /**
     * Kept apart from proxyEnabled, and setting either leaves the other as it was. A proxy string
     * can therefore be present while the flag is false.
     */
    private String proxy;
    private String turn;
    private boolean proxyEnabled;
    /**
     * JoinInfo keeps its uid as a String, so a value held here as a long needs converting for it,
     * e.g. 1001 to "1001".
     */
    private long userId;
    private long channelId;
    private boolean p2p;
    private boolean dTunnel;
    private boolean socks5Enabled;
    /**
     * Held by reference, so later changes made through the same ClientSocks5Info object are seen
     * through this config. socks5Enabled is a separate flag that nothing here ties to it.
     */
    private ClientSocks5Info socks5Info;
    private String logDir;
    private String engineName;
    private int traceLevel;
    /**
     * An int here, while ConnectInfo reports the agreed video codec as a long.
     */
    private int videoCodec;
    private int videoDecodeResolution;
    private int audioCodec;
    private boolean videoEnabled;
    private boolean audience;
    private String encryptToken;
    private int encryptType;
    /**
     * Stored unconverted. NetTypeConverter.toNative maps a Java-side value such as 40 to engine
     * code 3, and any value off its 10-step scale, such as 45, to 0.
     */
    private int networkType;
    private int mnc;
    private int platformType;
    private int screenResolution;
    /**
     * The four server-recording fields are independent, and JoinInfo holds the same four names for
     * its report.
     */
    private boolean serverAudioRecord;
    private boolean serverVideoRecord;
    private int serverRecordMode;
    private boolean serverRecordSpeaker;
    private boolean multiMode;
    /**
     * The three live settings are kept separately, and liveUrl is stored even when liveUrlEnabled
     * or liveMode is false.
     */
    private boolean liveUrlEnabled;
    private boolean liveMode;
    private String liveUrl;
    private int layoutMode;
    private String layoutExtraInfo;
    private boolean serverLiveRecord;
    private boolean audioHighQuality;
    private int audioJitterType;
    private boolean experimentalEnabled;
    /**
     * A plain flag here, whereas JoinInfo carries a gray-scale type as an int and the realtime
     * session record has four int types.
     */
    private boolean qosGrayScale;
    private boolean liteMode;
    private boolean liteModeReport;
    /**
     * The four QoS tuning numbers are stored without range checks, so a minimum jitter above the
     * maximum is kept as given.
     */
    private int qosMinJitter;
    private int qosMaxJitter;
    private int qosBaseOveruse;
    private int qosIncreaseThreshold;

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setAppKeyChannel(String appKeyChannel) {
        this.appKeyChannel = appKeyChannel;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getProxy() {
        return proxy;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public String getTurn() {
        return turn;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setP2p(boolean p2p) {
        this.p2p = p2p;
    }

    public void setDTunnel(boolean dTunnel) {
        this.dTunnel = dTunnel;
    }

    public void setSocks5Enabled(boolean socks5Enabled) {
        this.socks5Enabled = socks5Enabled;
    }

    /**
     * Accepts null, which clears any earlier ClientSocks5Info.
     */
    public void setSocks5Info(ClientSocks5Info socks5Info) {
        this.socks5Info = socks5Info;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public void setTraceLevel(int traceLevel) {
        this.traceLevel = traceLevel;
    }

    /**
     * No check ties this to videoEnabled, so a codec can be set while video is off.
     */
    public void setVideoCodec(int videoCodec) {
        this.videoCodec = videoCodec;
    }

    public int getVideoCodec() {
        return videoCodec;
    }

    public void setVideoDecodeResolution(int videoDecodeResolution) {
        this.videoDecodeResolution = videoDecodeResolution;
    }

    public void setAudioCodec(int audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setAudience(boolean audience) {
        this.audience = audience;
    }

    public boolean isAudience() {
        return audience;
    }

    /**
     * The token and encryptType are set separately, so one can change without the other.
     */
    public void setEncryptToken(String encryptToken) {
        this.encryptToken = encryptToken;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setScreenResolution(int screenResolution) {
        this.screenResolution = screenResolution;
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

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setLiveUrlEnabled(boolean liveUrlEnabled) {
        this.liveUrlEnabled = liveUrlEnabled;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setLayoutExtraInfo(String layoutExtraInfo) {
        this.layoutExtraInfo = layoutExtraInfo;
    }

    public void setServerLiveRecord(boolean serverLiveRecord) {
        this.serverLiveRecord = serverLiveRecord;
    }

    public void setAudioHighQuality(boolean audioHighQuality) {
        this.audioHighQuality = audioHighQuality;
    }

    public void setAudioJitterType(int audioJitterType) {
        this.audioJitterType = audioJitterType;
    }

    public void setExperimentalEnabled(boolean experimentalEnabled) {
        this.experimentalEnabled = experimentalEnabled;
    }

    public void setQosGrayScale(boolean qosGrayScale) {
        this.qosGrayScale = qosGrayScale;
    }

    public void setLiteMode(boolean liteMode) {
        this.liteMode = liteMode;
    }

    public void setLiteModeReport(boolean liteModeReport) {
        this.liteModeReport = liteModeReport;
    }

    public void setQosMinJitter(int qosMinJitter) {
        this.qosMinJitter = qosMinJitter;
    }

    public void setQosMaxJitter(int qosMaxJitter) {
        this.qosMaxJitter = qosMaxJitter;
    }

    public void setQosBaseOveruse(int qosBaseOveruse) {
        this.qosBaseOveruse = qosBaseOveruse;
    }

    public void setQosIncreaseThreshold(int qosIncreaseThreshold) {
        this.qosIncreaseThreshold = qosIncreaseThreshold;
    }
}
