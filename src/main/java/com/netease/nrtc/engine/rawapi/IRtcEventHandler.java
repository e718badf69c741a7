/*
 * Lists the callbacks the engine calls to report channel, user, stream, device, audio mixing,
 * recording and statistics events to the app. Every method is abstract, so an implementation must
 * supply each one, even as an empty body. Only the two frame filters return a value; the rest
 * return void.
 */
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.audio.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

import java.util.Set;

/**
 * Events of the RTC engine. They arrive on the main thread, except onLiveEvent (engine thread) and the two
 * frame filters (capture thread), whose result decides whether the frame is used.
 */
public interface IRtcEventHandler {
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onLeaveChannel(SessionStats stats);

    void onSessionStats(SessionStats stats);

    void onCallEstablished();

    void onUserJoined(long uid);

    void onUserLeave(long uid, RtcStats stats, int reason);

    void onDisconnectServer(int code);

    void onProtocolIncompatible(int version);

    void onNetworkQuality(long uid, int quality, NetStats stats);

    void onConnectionTypeChanged(int type);

    /**
     * Because this arrives off the main thread, code here that touches Android views must post to
     * the main thread first.
     */
    void onLiveEvent(int event);

    void onPublishVideoResult(int result);

    void onUnpublishVideoResult(int result);

    void onSubscribeVideoResult(long uid, int result);

    void onUnsubscribeVideoResult(long uid, int result);

    void onSubscribeAudioResult(int result);

    void onUnsubscribeAudioResult(int result);

    void onRemotePublishVideo(long uid);

    void onRemoteUnpublishVideo(long uid);

    void onFirstVideoFrameAvailable(long uid);

    void onFirstVideoFrameRendered(long uid);

    void onVideoFrameResolutionChanged(long uid, int width, int height, int rotation);

    void onVideoFpsReported(long uid, int fps);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onTakeSnapshotResult(long uid, boolean success, String file);

    /**
     * The caller waits for the returned boolean, so slow work here delays every following captured
     * frame.
     */
    boolean onVideoFrameFilter(VideoFrame frame, boolean hasTimeStamp);

    boolean onAudioFrameFilter(AudioFrame frame);

    void onDeviceEvent(int event, String message);

    void onAudioDeviceChanged(int device, Set<Integer> devices, boolean isMic);

    void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume);

    void onAudioMixingEvent(int event);

    void onAudioMixingProgressUpdated(long currentMs, long durationMs);

    void onAudioEffectPreload(int id, int result);

    void onAudioEffectPlayEvent(int id, int event);

    void onAVRecordingCompletion(long uid, String file);

    void onAudioRecordingCompletion(String file);

    void onLowStorageSpaceWarning(long bytes);
}
