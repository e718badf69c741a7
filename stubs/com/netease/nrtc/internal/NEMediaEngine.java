// Stand-in for the native media transport and signalling (JNI); no network. Engines of this process that log in to
// the same channel meet in an in-process room: login, publish/subscribe and logout are answered through the sink on a
// transport thread, the other members are told of joins, leaves and publishing, and video is handed between them.
package com.netease.nrtc.internal;

import com.netease.nrtc.stats.AVSyncStat;
import com.netease.nrtc.stats.AudioRxInfo;
import com.netease.nrtc.stats.NetStatInfo;
import com.netease.nrtc.stats.RemoteClientStats;
import com.netease.nrtc.stats.VideoJitterStats;
import com.netease.nrtc.video.core.VideoSettings;
import com.netease.nrtc.voice.frame.WrappedNativeAudioFrame;
import com.netease.nrtc.voice.setting.AudioSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NEMediaEngine {
    private static final int PROTOCOL_VERSION = 44;
    // channel -> (uid -> member); all member state is guarded by ROOMS
    private static final Map<Long, Map<Long, NEMediaEngine>> ROOMS = new HashMap<>();
    private static final long ROUND_TRIP_MS = 100L;
    private static final ScheduledExecutorService TRANSPORT = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "nrtc-transport");
        thread.setDaemon(true);
        return thread;
    });

    private final NEMediaEngineSink sink;
    private final Set<Long> subscribedVideo = new HashSet<>();
    private final Set<Long> receivingVideo = new HashSet<>();
    private NEMediaEngineConfig config;
    private Map<Long, NEMediaEngine> room;
    private PublishVideoProfile published;
    private WrappedNativeAudioFrame lastAudioFrame;
    private boolean released;
    private boolean videoEnabled;
    private boolean audience;
    private long txBytes;
    private long rxBytes;

    public NEMediaEngine(NEMediaEngineSink sink) {
        this.sink = sink;
    }

    public static int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    /**
     * This stub always returns true and prepares nothing, whereas the native engine sets up its
     * media transport here and reports failure through this result.
     */
    public boolean init() {
        return true;
    }

    public void release() {
        synchronized (ROOMS) {
            leaveRoom();
            released = true;
        }
    }

    /**
     * Joins the channel's room: 200 for a channel and user id above 0 not yet in the room, else 400 or 409. The answer
     * comes after a round trip, as from a server, so that the caller has taken the return value first. A session
     * the caller left before it connected (so without logout) is left first.
     */
    public boolean login(NEMediaEngineConfig config) {
        synchronized (ROOMS) {
            if (released) {
                return false;
            }
            leaveRoom();
            long uid = config.getUserId();
            Map<Long, NEMediaEngine> members = ROOMS.get(config.getChannelId());
            int code = config.getChannelId() <= 0 || uid <= 0 ? 400 : members != null && members.containsKey(uid)
                    ? 409 : 200;
            List<Runnable> answer = new ArrayList<>();
            // Every login answer here carries the loopback address and fixed values; the native
            // engine fills them from the server's reply.
            LoginResInfo info = new LoginResInfo(code, "127.0.0.1", true, null, null);
            answer.add(() -> sink.onLogin(info));
            if (code == 200) {
                this.config = config;
                videoEnabled = config.isVideoEnabled();
                audience = config.isAudience();
                room = members != null ? members : new HashMap<>();
                ROOMS.put(config.getChannelId(), room);
                for (NEMediaEngine member : room.values()) {
                    long memberUid = member.config.getUserId();
                    boolean publishing = member.published != null;
                    member.post(() -> member.sink.onPeopleJoined(uid, new PeopleJoinInfo(PROTOCOL_VERSION, 0, 1)));
                    answer.add(() -> sink.onPeopleJoined(memberUid, new PeopleJoinInfo(PROTOCOL_VERSION, 0, 1)));
                    if (publishing) {
                        answer.add(() -> sink.onRemotePublishVideo(memberUid));
                    }
                }
                room.put(uid, this);
                if (!config.isMultiMode()) {
                    ConnectInfo connect = new ConnectInfo();
                    connect.setAudioCodec(AudioSettings.getSupportedCodecs(false));
                    connect.setVideoCodec(config.getVideoCodec());
                    connect.setVideoDecodeResolution(VideoSettings.getDefaultDecodeResolution(false));
                    connect.setMyProtocolVersion(PROTOCOL_VERSION);
                    connect.setRemoteProtocolVersion(PROTOCOL_VERSION);
                    connect.setNetType(NetTypeConverter.toNative(10));
                    answer.add(() -> sink.onConnected(connect));
                }
            }
            TRANSPORT.schedule(() -> answer.forEach(Runnable::run), ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
            return true;
        }
    }

    /** The room never drops a member, so a re-login finds the session as it was. */
    public boolean relogin() {
        synchronized (ROOMS) {
            if (config == null) {
                return false;
            }
            LoginResInfo info = new LoginResInfo(200, "127.0.0.1", true, null, null);
            post(() -> sink.onReLogin(info));
            return true;
        }
    }

    public void logout(long channel, long uid) {
        synchronized (ROOMS) {
            leaveRoom();
        }
        post(sink::onLogoutFinished);
    }

    private void leaveRoom() {
        if (config == null) {
            return;
        }
        long uid = config.getUserId();
        room.remove(uid);
        for (NEMediaEngine member : room.values()) {
            member.receivingVideo.remove(uid);
            if (published != null) {
                member.post(() -> member.sink.onRemoteUnpublishVideo(uid));
            }
            member.post(() -> member.sink.onPeopleLeft(uid, 0));
        }
        if (room.isEmpty()) {
            ROOMS.remove(config.getChannelId());
        }
        config = null;
        room = null;
        published = null;
        subscribedVideo.clear();
        receivingVideo.clear();
    }

    // Membership of the room is the login state here.
    public void setLoggedIn(boolean loggedIn) {
    }

    public int publishVideo(PublishVideoProfile profile) {
        synchronized (ROOMS) {
            if (config == null || audience) {
                return -1;
            }
            boolean first = published == null;
            published = profile;
            post(() -> sink.onPublishVideoResult(profile.getWidth(), profile.getHeight(), profile.getFrameRate(), 0));
            long uid = config.getUserId();
            for (NEMediaEngine member : room.values()) {
                if (first && member != this) {
                    member.post(() -> member.sink.onRemotePublishVideo(uid));
                }
            }
            return 0;
        }
    }

    public int unpublishVideo() {
        synchronized (ROOMS) {
            if (config == null) {
                return -1;
            }
            boolean was = published != null;
            published = null;
            post(() -> sink.onUnpublishVideoResult(was ? 0 : 404));
            long uid = config.getUserId();
            for (NEMediaEngine member : room.values()) {
                if (was && member != this) {
                    member.post(() -> member.sink.onRemoteUnpublishVideo(uid));
                }
            }
            return 0;
        }
    }

    /** Result 0 when uid publishes video in the room, else 404; the publisher hears of its first subscriber. */
    public int subscribeVideo(long uid) {
        synchronized (ROOMS) {
            if (config == null) {
                return -1;
            }
            NEMediaEngine publisher = room.get(uid);
            int result = publisher != null && publisher.published != null ? 0 : 404;
            if (result == 0 && subscribedVideo.add(uid) && publisher.subscriberCount() == 1) {
                publisher.post(() -> publisher.sink.onRemoteSubscribeCallback(0));
            }
            post(() -> sink.onSubscribeVideoResult(uid, result));
            return 0;
        }
    }

    public int unsubscribeVideo(long uid) {
        synchronized (ROOMS) {
            if (config == null) {
                return -1;
            }
            NEMediaEngine publisher = room.get(uid);
            int result = subscribedVideo.remove(uid) ? 0 : 404;
            if (result == 0 && publisher != null && publisher.subscriberCount() == 0) {
                publisher.post(() -> publisher.sink.onRemoteUnsubscribeCallback(0));
            }
            post(() -> sink.onUnsubscribeVideoResult(uid, result));
            return 0;
        }
    }

    private int subscriberCount() {
        int count = 0;
        for (NEMediaEngine member : room.values()) {
            count += member.subscribedVideo.contains(config.getUserId()) ? 1 : 0;
        }
        return count;
    }

    public int subscribeActiveAudio() {
        return answerAudioSubscription(true);
    }

    public int unsubscribeActiveAudio() {
        return answerAudioSubscription(false);
    }

    private int answerAudioSubscription(boolean subscribe) {
        synchronized (ROOMS) {
            if (config == null) {
                return -1;
            }
            post(() -> {
                if (subscribe) {
                    sink.onSubscribeAudioResult(0);
                } else {
                    sink.onUnsubscribeAudioResult(0);
                }
            });
            return 0;
        }
    }

    public void setVideoEnabled(boolean enabled) {
        synchronized (ROOMS) {
            videoEnabled = enabled;
        }
    }

    public void setAudience(boolean audience) {
        synchronized (ROOMS) {
            this.audience = audience;
        }
    }

    // The live stream, codec, bitrate, QoS, network-type and receive-quality settings steer the native pusher,
    // congestion control and codecs, which the in-process room does not model.
    public void setLiveUrl(String url) {
    }

    public void setAudioCodec(int codec) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioBitrate(int bitrate) {
    }

    public void setBitrateConfig(int audioMaxKbps, int audioMinKbps, int arg3, int arg4) {
    }

    public void setVideoMaxBitrate(int maxKbps, int arg2) {
    }

    public void updateTxVideoBitrate(int bitrate) {
    }

    public void setQosParams(int qualityStrategy, int senderCodec, int networkType, int channelProfile,
            boolean audioHighQuality, int qosGrayScaleType1, int qosTurnOffVideo, int qosMinKeepAudioMode,
            boolean qosGrayScaleFlag, int qosGrayScaleType2) {
    }

    public void setNetworkType(int type) {
    }

    public void setAudioTransportStats(int freezeSessionRate, int gapPacketCount, int outOfDatePacketCount) {
    }

    public void startVideoReceive(long uid) {
        synchronized (ROOMS) {
            receivingVideo.add(uid);
        }
    }

    public void stopVideoReceive(long uid) {
        synchronized (ROOMS) {
            receivingVideo.remove(uid);
        }
    }

    /** Asks member uid for a key frame. */
    public void requestKeyFrame(long uid) {
        synchronized (ROOMS) {
            NEMediaEngine member = room == null ? null : room.get(uid);
            if (member != null) {
                long self = config.getUserId();
                member.post(() -> member.sink.onRequestKeyFrame(self));
            }
        }
    }

    /** Asks member uid to restart its stream with an IDR frame. */
    public void requestStreamReset(long uid) {
        synchronized (ROOMS) {
            NEMediaEngine member = room == null ? null : room.get(uid);
            if (member != null) {
                long self = config.getUserId();
                member.post(() -> member.sink.onForceIdrFrame(self));
            }
        }
    }

    /** Hands an encoded frame to each member receiving this user's video (in multi mode: subscribed to it). */
    public void sendVideo(byte[] data, int length, int frameType) {
        synchronized (ROOMS) {
            if (config == null || !videoEnabled) {
                return;
            }
            long uid = config.getUserId();
            txBytes += length;
            for (NEMediaEngine member : room.values()) {
                if (member != this && member.receivingVideo.contains(uid)
                        && (!config.isMultiMode() || member.subscribedVideo.contains(uid))) {
                    byte[] frame = Arrays.copyOf(data, length);
                    int width = published != null ? published.getWidth() : 0;
                    int height = published != null ? published.getHeight() : 0;
                    member.rxBytes += length;
                    member.post(() -> member.sink.onReceiveVideo(frame, uid, width, height, 0, true));
                }
            }
        }
    }

    /** Keeps the frame as this user's latest audio for the other members; false when not in a room. */
    public boolean sendAudioFrame(WrappedNativeAudioFrame frame) {
        synchronized (ROOMS) {
            if (config == null || audience) {
                return false;
            }
            lastAudioFrame = frame;
            txBytes += frame.data.length;
            return true;
        }
    }

    public WrappedNativeAudioFrame receiveAudioFrame(long uid, int frameType) {
        synchronized (ROOMS) {
            NEMediaEngine member = room == null ? null : room.get(uid);
            WrappedNativeAudioFrame frame = member == null ? null : member.lastAudioFrame;
            if (frame != null) {
                rxBytes += frame.data.length;
            }
            return frame;
        }
    }

    /** Bitrate in kbps for a picture at 0.1 bit per pixel. */
    public int computeVideoBitrate(int width, int height, int frameRate, int networkType) {
        return (int) ((long) width * height * frameRate / 10000);
    }

    /**
     * An empty stat object for any uid, with nothing measured, unlike the native engine, which
     * reports the sync state of that remote user.
     */
    public AVSyncStat getAVSyncStat(long uid) {
        return AVSyncStat.obtain();
    }

    public SessionInfo getSessionInfo() {
        SessionInfo info = SessionInfo.obtain();
        synchronized (ROOMS) {
            if (config != null) {
                info.setTurnIp(config.getTurn());
                info.setProxyIp(config.getProxy());
            }
        }
        return info;
    }

    public NetStatInfo getNetStatInfo() {
        NetStatInfo info = NetStatInfo.obtain();
        synchronized (ROOMS) {
            info.setTxBytes(txBytes);
            info.setRxBytes(rxBytes);
        }
        return info;
    }

    /**
     * Always 0 in this stub; the native engine reports the measured signalling rate of the sent
     * audio.
     */
    public long getTxAudioSignalRate() {
        return 0L;
    }

    /**
     * Always 0 here, like the audio rate above, where the native engine measures the video
     * signalling rate.
     */
    public long getTxVideoSignalRate() {
        return 0L;
    }

    /**
     * Null for any uid in this stub, even for a member of the room, while the native engine
     * returns the statistics of a connected remote client.
     */
    public RemoteClientStats getRemoteClientStats(long uid) {
        return null;
    }

    /**
     * Null for any uid here; the native engine gives the jitter figures of that user's received
     * video.
     */
    public VideoJitterStats getVideoJitterStats(long uid) {
        return null;
    }

    public AudioRxInfo getAudioRxInfo(long uid) {
        return AudioRxInfo.obtain();
    }

    private void post(Runnable task) {
        TRANSPORT.execute(task);
    }
}
