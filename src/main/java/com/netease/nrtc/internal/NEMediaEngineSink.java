/*
 * Declares the callbacks an RTC engine implements to hear from the media transport. They cover
 * login and re-login, connection and disconnection, people joining and leaving, publish and
 * subscribe results, network quality, bitrate and key-frame requests, and video frames. Results
 * arrive either as this package's holders (ConnectInfo, LoginResInfo, PeopleJoinInfo) or as plain
 * numbers, and the interface fixes no thread or call order.
 */
package com.netease.nrtc.internal;

import com.netease.nrtc.stats.NetStatInfo;

/**
 * Callbacks from the media transport ({@link NEMediaEngine}) to the RTC engine.
 */
public interface NEMediaEngineSink {
    void onConnected(ConnectInfo info);

    void onForceIdrFrame(long uid);

    void onLiveEvent(int event);

    void onLogin(LoginResInfo info);

    void onLogoutFinished();

    void onNetQualityChange(long uid, int quality, NetStatInfo info);

    void onNotify(String command, long uid);

    void onP2PState(int state);

    void onPeerDisconnected();

    void onPeerNetTypeChange(int netType);

    void onPeopleJoined(long uid, PeopleJoinInfo info);

    void onPeopleLeft(long uid, int reason);

    void onProtocolIncompatible(int version);

    void onPublicIpChange(String ip, boolean init);

    void onPublishVideoResult(int width, int height, int frameRate, int result);

    /**
     * Receives the same LoginResInfo type as onLogin, so one result check can serve both.
     */
    void onReLogin(LoginResInfo info);

    void onReceiveVideo(byte[] data, long uid, int width, int height, int angle, boolean isRemote);

    void onReceivedAudioSignal(long duration, long localInterruptRate, long remoteInterruptRate, long localDropRate,
            long remoteDropRate, long localRateFec, long remoteRateFec);

    void onRemotePublishVideo(long uid);

    void onRemoteSubscribeCallback(int result);

    void onRemoteUnpublishVideo(long uid);

    void onRemoteUnsubscribeCallback(int result);

    void onRequestChangeVideoBitrate(int maxBitrate, int level, float ratio);

    void onRequestKeyFrame(long uid);

    void onSendAudioSignal(int channelId, int signalType);

    void onServerDisconnected(int errorCode);

    void onSubscribeAudioResult(int result);

    /**
     * videoUid names the user the subscribe result is for, and onUnsubscribeVideoResult takes it
     * the same way.
     */
    void onSubscribeVideoResult(long videoUid, int result);

    void onUnpublishVideoResult(int result);

    void onUnsubscribeAudioResult(int result);

    void onUnsubscribeVideoResult(long videoUid, int result);

    void onVideoDropFrame(int encode, int decode);
}
