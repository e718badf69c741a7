/*
 * Runs a real-time audio/video call by tying together a native session engine (NEMediaEngine), a
 * voice engine, a video engine, a recorder, an audio device manager and an optional statistics
 * monitor. App calls come in through the IRtcEngine overrides, many of them synchronized on this
 * object. Most callbacks from the engines are first re-posted to the engine thread through
 * ThreadUtils.runOnEngineThread and then reach the app's IRtcEventHandler on the main looper
 * through EventTask. The call lifecycle is held in the atomic status value (1 idle, 2 joining, 3
 * running, 4 leaving) together with the connected flag, and most methods check one of them before
 * touching an engine. The expected order is: construct, optionally
 * setParameters/setChannelProfile/setAutoPublish, joinChannel, the login and connect callbacks,
 * leaveChannel, and finally dispose, which tears down every engine and shared monitor.
 */
package com.netease.nrtc.engine.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.netease.nrtc.base.Checker;
import com.netease.nrtc.base.LibraryLoader;
import com.netease.nrtc.base.PermissionUtils;
import com.netease.nrtc.base.Size;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.VersionUtils;
import com.netease.nrtc.base.annotation.Privilege;
import com.netease.nrtc.base.callback.UidVisitor;
import com.netease.nrtc.base.codec.HashUtils;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.compat.CompatConfig;
import com.netease.nrtc.compat.CompatKeys;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;
import com.netease.nrtc.engine.rawapi.RtcAgcConfig;
import com.netease.nrtc.engine.rawapi.RtcAgcMode;
import com.netease.nrtc.engine.rawapi.RtcAudioCodec;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.engine.rawapi.RtcServerAddresses;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.internal.ClientSocks5Info;
import com.netease.nrtc.internal.ConnectInfo;
import com.netease.nrtc.internal.LoginResInfo;
import com.netease.nrtc.internal.NEMediaEngine;
import com.netease.nrtc.internal.NEMediaEngineConfig;
import com.netease.nrtc.internal.NEMediaEngineSink;
import com.netease.nrtc.internal.NetTypeConverter;
import com.netease.nrtc.internal.PeopleJoinInfo;
import com.netease.nrtc.internal.PublishVideoProfile;
import com.netease.nrtc.internal.SessionInfo;
import com.netease.nrtc.lib.json.JsonException;
import com.netease.nrtc.lib.json.JsonObject;
import com.netease.nrtc.monitor.FeatureMonitor;
import com.netease.nrtc.monitor.ResourceMonitor;
import com.netease.nrtc.monitor.StatisticsMonitor;
import com.netease.nrtc.monitor.statistics.QosStatistics;
import com.netease.nrtc.monitor.statistics.RealtimeStatistics;
import com.netease.nrtc.rec.Recorder;
import com.netease.nrtc.reporter.ReportSession;
import com.netease.nrtc.reporter.cache.ReportCache;
import com.netease.nrtc.reporter.crash.CrashReporter;
import com.netease.nrtc.reporter.dump.AudioDumpUploader;
import com.netease.nrtc.reporter.event.ApiEvent;
import com.netease.nrtc.reporter.event.ApiEventReporter;
import com.netease.nrtc.reporter.join.JoinInfo;
import com.netease.nrtc.reporter.join.JoinReport;
import com.netease.nrtc.reporter.login.LoginFailureReport;
import com.netease.nrtc.sdk.audio.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.stats.AVSyncStat;
import com.netease.nrtc.stats.AudioConfigStats;
import com.netease.nrtc.stats.AudioRxInfo;
import com.netease.nrtc.stats.AudioStats;
import com.netease.nrtc.stats.NetStatInfo;
import com.netease.nrtc.stats.RemoteClientStats;
import com.netease.nrtc.stats.VideoJitterStats;
import com.netease.nrtc.utility.AddressChecker;
import com.netease.nrtc.utility.ConfigValidator;
import com.netease.nrtc.utility.CrashCatchConfig;
import com.netease.nrtc.utility.EnvironmentUtils;
import com.netease.nrtc.utility.OrientationListener;
import com.netease.nrtc.utility.SharedExecutor;
import com.netease.nrtc.utility.device.DeviceStateMonitor;
import com.netease.nrtc.utility.network.NetworkMonitor;
import com.netease.nrtc.utility.network.NetworkUtils;
import com.netease.nrtc.utility.rotation.RotationUtils;
import com.netease.nrtc.utility.trace.LogTraceManager;
import com.netease.nrtc.video.core.ScreenResolution;
import com.netease.nrtc.video.core.VideoEngine;
import com.netease.nrtc.video.core.VideoEngineCallback;
import com.netease.nrtc.video.core.VideoFormat;
import com.netease.nrtc.video.core.VideoReceiveStats;
import com.netease.nrtc.video.core.VideoResolution;
import com.netease.nrtc.video.core.VideoSettings;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.voice.AudioMixing;
import com.netease.nrtc.voice.VoiceEngine;
import com.netease.nrtc.voice.VoiceEngineCallback;
import com.netease.nrtc.voice.codec.AudioCodecConfig;
import com.netease.nrtc.voice.device.AudioDeviceParameters;
import com.netease.nrtc.voice.device.route.AudioDeviceManager;
import com.netease.nrtc.voice.effect.AudioEffectLoader;
import com.netease.nrtc.voice.frame.WrappedNativeAudioFrame;
import com.netease.nrtc.voice.setting.AudioSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;

public class RtcEngineImpl extends IRtcEngine implements DeviceStateMonitor.Listener, NetworkMonitor.Listener,
        EngineCallback, NEMediaEngineSink, Recorder.RecordListener, Recorder.MediaSource, VideoEngineCallback,
        VoiceEngineCallback, AudioDeviceManager.Listener {
    private static final String TAG = "RtcEngineImpl";

    /**
     * Lowest protocol version shared by both ends, written in onConnectedInternal; startVoiceSend
     * reads it, and a value of 44 selects an 80 kbps audio bitrate there.
     */
    private static volatile int protocolVersion;
    private PowerManager.WakeLock wakeLock;
    /**
     * Code from the most recent login result: 200 counts as success and 101 as a timeout in
     * onConnectedServer. It is also reported as the connect state in the realtime statistics.
     */
    private int loginStatus;
    /**
     * Last target bitrate, level and ratio accepted in onRequestChangeVideoBitrate2; these are
     * only read back for statistics reports, so they are volatile instead of being guarded by the
     * lock.
     */
    private volatile long videoBitrate;
    private volatile int bitrateLevel;
    private volatile float bitrateRatio;
    /**
     * Push URL for live mode; a non-empty value marks this user as the anchor for setAsMainArea,
     * and it is passed to the session engine on login.
     */
    private String liveUrl;
    /**
     * Send frame rate the app asked for (15 after resetState); live mode may cap the actual send
     * rate lower while other users are present.
     */
    private int videoFrameRate;
    private RtcLiveCompositingLayout liveCompositingLayout;
    private boolean audioHighQuality;
    /**
     * Remembered so that startVideoSend, which runs after the connection is up, can keep the
     * encoder stopped if the app muted video before connecting.
     */
    private boolean localVideoMuted;
    /**
     * Reapplied to the voice engine each time startVoiceSend runs, so a mute set before joining
     * survives into the call.
     */
    private boolean localAudioMuted;
    private boolean liveRecord;
    private int captureOrientation;
    private int fixedCropRatio;
    /**
     * Upper video bitrate in bits per second, or -1 for no limit; updateVideoMaxBitrate turns it
     * into kbps for the session engine.
     */
    private int maxVideoBitrate;
    /**
     * When not -1, replaces the locally supported codec list during codec selection in
     * onConnectedInternal.
     */
    private int specialAudioCodec;
    private int audioRecordMode;
    /**
     * Auto flags default to true in resetState and can only be changed through setAutoPublish
     * while idle; when set, the manual publish/subscribe calls return -500.
     */
    private boolean autoPublishVideo;
    private boolean autoSubscribe;
    private AudioEffectLoader audioEffectLoader;
    /**
     * Set only after a publish or unpublish call returns 0, and read from other threads by the
     * statistics callback, hence volatile.
     */
    private volatile boolean videoPublished;
    /**
     * Follows the last successful subscribe or unsubscribe result for active audio;
     * restorePublishState uses it to resubscribe after a relogin.
     */
    private volatile boolean audioSubscribed;
    private boolean serverAudioRecord;
    private boolean serverVideoRecord;
    private boolean serverRecordSpeaker;
    private int serverRecordMode;
    /**
     * When true, the proximity sensor is switched on for audio-only calls and switched off
     * whenever video is enabled.
     */
    private boolean audioCallProximity;
    private boolean videoRotateInRendering;
    private int videoQuality;
    /**
     * Role value; only meaningful in multi mode, where 1 means audience (see isAudience).
     * resetState starts it at 1.
     */
    private int role;
    private boolean multiMode;
    private boolean videoFpsReported;
    private int deviceDefaultRotation;
    /**
     * Once a fixed rotation is set, enableVideo no longer turns on the orientation listener, so
     * the device's rotation stops affecting capture.
     */
    private boolean deviceFixedRotation;
    /**
     * Rotation index added to every sensor rotation in updateOrientation.
     */
    private int rotationFixedOffset;
    private boolean liveMode;
    private RtcConfig rtcConfig;
    private NEMediaEngine mediaEngine;
    /**
     * localRecording becomes true once the recorder is initialised by startLocalRecord, which then
     * skips re-initialisation on later recording calls.
     */
    private Recorder recorder;
    private boolean localRecording;
    private VoiceEngine voiceEngine;
    /**
     * Buffers reused across onReportSpeaker calls; they only grow, and copies are handed to the
     * app so later reports cannot change an event already posted.
     */
    private long[] speakerUids;
    private int[] speakerVolumes;
    private VideoEngine videoEngine;
    private int defaultAudioCodec;
    private int defaultVideoCodec;
    /**
     * Resolution indexes. videoEncodeRes is the local encode target, videoDecodeRes the highest
     * resolution this side will accept, and maxVideoEncodeRes the peer's decode limit learned on
     * connect (0 until then).
     */
    private int videoDecodeRes;
    private int videoCodec;
    private int audioCodec;
    /**
     * Codec flag passed to every video setCodec call; initCodecs resets it to false for each join.
     */
    private boolean videoFlag;
    private int videoEncodeRes;
    private int maxVideoEncodeRes;
    private WifiManager.WifiLock wifiLock;
    /**
     * Caps a resolution index according to the config's limitVideoQuality, set in applyConfig;
     * every encode resolution chosen in this class passes through it.
     */
    private VideoResolutionLimiter resolutionLimiter = new VideoResolutionLimiter();
    /**
     * Lifecycle state: 1 idle, 2 joining, 3 running, 4 leaving. joinChannel moves 1 to 2 and then
     * to 3 or back to 1; leaveChannel moves 3 to 4 and then to 1.
     */
    private AtomicInteger status = new AtomicInteger(1);
    /**
     * True between the first onConnectedInternal and leaveChannel; gates media flow such as
     * receiving frames, muting and pushing external audio.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * loginPending is set while the first login request is outstanding and reloginPending while a
     * relogin is; onConnectedServer clears them with compare-and-set to tell the two results
     * apart. reloginFlag records a relogin asked for while another login was still in flight, and
     * reloginCount limits the retries.
     */
    private AtomicBoolean loginPending = new AtomicBoolean(false);
    private AtomicBoolean reloginPending = new AtomicBoolean(false);
    private AtomicInteger reloginCount = new AtomicInteger(0);
    private AtomicBoolean reloginFlag = new AtomicBoolean(false);
    /**
     * -1 so that the first call to updateOrientation always counts as a change and pushes a
     * rotation to the video engine.
     */
    private int orientation = -1;
    private boolean videoEnabled = false;
    private boolean peerToPeer = false;
    private String publicIp = "";
    /**
     * 0 or 1, set only while not running; profile 1 together with audioHighQuality selects the
     * high-quality voice mode.
     */
    private volatile int channelProfile = 0;
    /**
     * -1 after clearUsers, otherwise the mode last passed to voiceEngine.startSend: 2 in
     * high-quality mode, 1 otherwise.
     */
    private AtomicInteger voiceSendMode = new AtomicInteger(-1);
    /**
     * QoS settings sent to the session engine through updateEngineParams; applyConfig may replace
     * most of these defaults from CompatConfig.
     */
    private int qualityStrategy = 2;
    private int senderCodec = 1;
    private int audioJitterType = 2;
    private int qosTurnOffVideo = 3;
    private int qosMinKeepAudioMode = 3;
    private int qosGrayScaleType2 = 2;
    private int qosGrayScaleType1 = 1;
    private boolean qosGrayScaleFlag = false;
    private int qosGrayScaleType3 = 1;
    /**
     * Round-trip time copied out of the last statistics snapshot; requestKeyFrame uses it to space
     * out forced key frames.
     */
    private int currentRtt = 0;
    // people who joined before the connection was established
    private LongSparseArray<PeopleJoinInfo> pendingPeople = new LongSparseArray<>();
    /**
     * Time of the last forced key frame (0 before the first request) and the smoothed delay used
     * as the minimum gap, -1 until the first request.
     */
    private long lastKeyFrameTime = 0L;
    private int smoothedDelay = -1;
    /**
     * Users whose video subscription succeeded and users currently publishing video; both are
     * synchronized sets because result callbacks and engine-thread code update them.
     */
    private Set<Long> subscribedVideoUids = Collections.synchronizedSet(new HashSet<>());
    private Set<Long> publishingVideoUids = Collections.synchronizedSet(new HashSet<>());
    /**
     * Gives the statistics monitor a view of engine state; each getter falls back to an empty or
     * pooled object when an engine is missing.
     */
    private final StatisticsMonitor.Callback statsCallback = new StatisticsMonitor.Callback() {
        @Override
        public boolean isConnected() {
            return connected.get();
        }

        @Override
        public HashSet<Long> getSubscribedVideoUids() {
            // Returns a copy, so the monitor can iterate without holding the synchronized set's
            // lock.
            return new HashSet<>(subscribedVideoUids);
        }

        @Override
        public VideoReceiveStats getVideoReceiveStats(long uid) {
            VideoReceiveStats stats = videoEngine.getReceiveStats(uid);
            return stats == null ? new VideoReceiveStats() : stats;
        }

        @Override
        public void onSessionStats(SessionStats stats) {
            // State 0 also pushes the measured encoded bitrate to the session engine. In dispatch,
            // state 1 becomes onLeaveChannel, states 0 and 2 become onSessionStats, and any other
            // state is dropped.
            int state = stats.sessionState;
            if (state == 0) {
                mediaEngine.updateTxVideoBitrate((int) stats.txVideoEncodedBitrate);
            }
            postEvent(mainHandler, new EventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler handler) {
                    if (state != 0) {
                        if (state == 1) {
                            handler.onLeaveChannel(stats);
                            return;
                        }
                        if (state != 2) {
                            return;
                        }
                    }
                    handler.onSessionStats(stats);
                }
            });
        }

        @Override
        public AVSyncStat getAVSyncStat(long uid) {
            if (mediaEngine != null) {
                return mediaEngine.getAVSyncStat(uid);
            }
            return AVSyncStat.obtain();
        }

        @Override
        public boolean isVideoPublished() {
            return videoPublished;
        }

        @Override
        public void fillQosParams(QosStatistics.Builder params) {
            params.setQualityStrategy(qualityStrategy);
        }

        @Override
        public void fillRealtimeStats(RealtimeStatistics.Builder report) {
            // Statistic holders come from obtain() pools or the engines and are recycled below
            // once their values have been copied into the builder, so none of them may be kept
            // after this method.
            AudioConfigStats audioConfig;
            AudioStats localAudioStats;
            if (voiceEngine != null) {
                audioConfig = voiceEngine.getAudioConfigStats();
                localAudioStats = voiceEngine.getAudioStats();
            } else {
                audioConfig = AudioConfigStats.obtain();
                localAudioStats = AudioStats.obtain();
            }
            SessionInfo session;
            NetStatInfo netStats;
            long txAudioSignalRate;
            long txVideoSignalRate;
            if (mediaEngine != null) {
                session = mediaEngine.getSessionInfo();
                netStats = mediaEngine.getNetStatInfo();
                txAudioSignalRate = mediaEngine.getTxAudioSignalRate();
                txVideoSignalRate = mediaEngine.getTxVideoSignalRate();
            } else {
                session = SessionInfo.obtain();
                netStats = NetStatInfo.obtain();
                txVideoSignalRate = 0L;
                txAudioSignalRate = 0L;
            }
            // The RTT read here is also cached for requestKeyFrame's throttling, so key-frame
            // pacing follows the statistics polling rate.
            currentRtt = netStats.getRtt();
            VideoFormat encodeFormat = videoEngine.getEncodeFormat();
            VideoFormat decodeFormat = videoEngine.getDecodeFormat();
            report.setTxBytes(netStats.getTxBytes()).setRxBytes(netStats.getRxBytes())
                    .setTrafficStats(netStats.getTxBytes(), netStats.getRxBytes(), netStats.getTxPackets(),
                            (int) netStats.getRxPackets(), (int) netStats.getTxAudioBytes(),
                            (int) netStats.getRxAudioBytes(), netStats.getTxVideoBytes(), netStats.getRxVideoBytes(),
                            netStats.getTxAudioPackets(), netStats.getRxVideoPackets())
                    .setVideoFrameRate(videoFrameRate, bitrateLevel).setVideoBitrate(maxVideoBitrate, videoBitrate)
                    .setEncodeStats(videoQuality, encodeFormat.width, encodeFormat.height, encodeFormat.frameRate,
                            bitrateRatio)
                    .setDecodeStats(decodeFormat.width, decodeFormat.height, decodeFormat.frameRate)
                    .setAudioEncodeStats(localAudioStats.getEncodeBitrate(), netStats.getAudioSendLoss(),
                            localAudioStats.getEncodeFrameRate())
                    .setAudioCaptureRate(localAudioStats.getCaptureSampleRate())
                    .setRttRange(netStats.getMinRtt(), netStats.getMaxRtt())
                    .setVideoSendStats(netStats.getTxVideoBitrate(), netStats.getTxVideoFrameRate(),
                            netStats.getTxVideoWidth(), netStats.getTxVideoHeight())
                    .setBandwidthStats(netStats.getEstimatedBandwidth(), netStats.getTargetBitrate(),
                            netStats.getActualBitrate(), netStats.getPaddingBitrate())
                    .setRetransmitStats(netStats.getRetransmitCount(), netStats.getRetransmitBytes())
                    .setAudioLevels(localAudioStats.getCaptureLevel(), localAudioStats.getPlayoutLevel())
                    .setLostDistribution(netStats.getLostDistribution())
                    .setFeedbackStats(netStats.getFecSent(), netStats.getFecRecovered(), netStats.getNackSent(),
                            netStats.getNackReceived(), netStats.getPliSent(), netStats.getPliReceived())
                    .setDelayStats(netStats.getSendQueueSize(), netStats.getPacerDelay(), netStats.getEncodeDelay())
                    .setTxAudioSignalRate(txAudioSignalRate).setTxVideoSignalRate(txVideoSignalRate)
                    .setRtt(netStats.getRtt()).setJitter(netStats.getJitter())
                    .setAudioLossRate(netStats.getAudioLossRate()).setVideoLossRate(netStats.getVideoLossRate())
                    .setNetworkLevel(netStats.getNetworkLevel());
            report.getSessionRecord().setTurnIp(session.getTurnIp()).setProxyIp(session.getProxyIp())
                    .setLive(liveMode && multiMode).setMeeting(multiMode)
                    .setChannelId(rtcConfig.channel).setAudioJBStrategy(audioJitterType)
                    .setQosGrayScaleType1(qosGrayScaleType1).setQosGrayScaleType2(qosGrayScaleType2)
                    .setQosGrayScaleType3(qosGrayScaleType3).setQosGrayScaleType4(qosTurnOffVideo)
                    .setUid(rtcConfig.userId).setConnectState(loginStatus)
                    .setPushUrl(liveMode && multiMode ? liveUrl : "").setPeerToPeer(peerToPeer)
                    .setApmAecDelay(audioConfig.getAecDelay()).setApmAecNonlinear(audioConfig.getAecNonlinear())
                    .setApmAecType(audioConfig.getAecType()).setApmAecCompressLevel(audioConfig.getAecCompressLevel())
                    .setApmNsType(audioConfig.getNsType()).setApmNsLevel(audioConfig.getNsLevel());
            audioConfig.recycle();
            localAudioStats.recycle();
            netStats.recycle();
            session.recycle();
            // Walks every known user except the local one; missing engine data is replaced by
            // empty holders so each user still gets a full report row.
            for (Iterator<Long> iter = remoteClients.keySet().iterator(); iter.hasNext(); ) {
                long uid = iter.next();
                if (uid == rtcConfig.userId) {
                    continue;
                }
                RemoteClientStats remoteAudioStats = null;
                VideoReceiveStats remoteVideoStats;
                VideoJitterStats videoJitterStats;
                if (videoEngine != null && mediaEngine != null) {
                    remoteVideoStats = videoEngine.getReceiveStats(uid);
                    remoteAudioStats = mediaEngine.getRemoteClientStats(uid);
                    videoJitterStats = mediaEngine.getVideoJitterStats(uid);
                } else {
                    remoteVideoStats = null;
                    videoJitterStats = null;
                }
                if (remoteAudioStats == null) {
                    remoteAudioStats = RemoteClientStats.obtain();
                }
                if (videoJitterStats == null) {
                    videoJitterStats = VideoJitterStats.obtain();
                }
                if (remoteVideoStats == null) {
                    remoteVideoStats = new VideoReceiveStats();
                }
                // Users whose video is not subscribed report -1 stuck counts, which sets them
                // apart from a real count of zero.
                if (!subscribedVideoUids.contains(uid)) {
                    remoteVideoStats.stuckCount = -1;
                    videoJitterStats.setVideoStuckTimes(-1L);
                }
                report.setRemoteAudioBitrate(uid, remoteAudioStats.getRxAudioBitrate(),
                                remoteAudioStats.getRxAudioPackets())
                        .setRemoteVideoJitter(uid, (int) videoJitterStats.getJitter())
                        .setRemoteReorderDistribution(uid, remoteAudioStats.getNetworkReorderDistribution())
                        .setRemoteVideoFormat(uid, remoteVideoStats.width, remoteVideoStats.height,
                                remoteVideoStats.frameRate)
                        .setRemoteVideoDelay(uid, videoJitterStats.getDecodeDelay(), videoJitterStats.getRenderDelay())
                        .setRemoteAudioStats(uid, remoteAudioStats.getAudioJitter(), remoteAudioStats.getAudioLossRate(),
                                remoteAudioStats.getAudioDelay(), (int) remoteAudioStats.getAudioBufferSize(),
                                remoteAudioStats.getAudioStuckCount(), remoteAudioStats.getAudioPlayCount(),
                                remoteAudioStats.getAudioDecodeCount())
                        .setRemoteAudioQuality(uid, remoteAudioStats.getAudioLevel(), remoteAudioStats.getAudioEnergy(),
                                remoteAudioStats.getAudioConcealed(), remoteAudioStats.getAudioExpand())
                        .setRemoteAudioLoss(uid, remoteAudioStats.getAudioLossCount(),
                                remoteAudioStats.getAudioRecoverCount())
                        .setRemoteVideoFreeze(uid, (int) videoJitterStats.getFreezeTime())
                        .setRemoteVideoStuck(uid, remoteVideoStats.stuckCount);
                // Only the pooled audio and jitter holders are recycled; the video holder is
                // either the engine's object or a fresh instance and is not returned to a pool.
                remoteAudioStats.recycle();
                videoJitterStats.recycle();
            }
        }

        @Override
        public int getActiveSpeakers(long[] uids) {
            return voiceEngine != null ? voiceEngine.getActiveSpeakers(uids) : 0;
        }

        @Override
        public AudioRxInfo getAudioRxInfo(long uid) {
            if (mediaEngine != null) {
                AudioRxInfo info = mediaEngine.getAudioRxInfo(uid);
                // With active audio not subscribed, a stuck interval of -1 marks the value as not
                // applicable.
                if (!audioSubscribed) {
                    info.setStuckTimeInterval(-1L);
                }
                return info;
            }
            return AudioRxInfo.obtain();
        }

        @Override
        public void forEachUser(UidVisitor visitor, boolean exceptLocal) {
            // remoteClients includes the local user once connected, so exceptLocal decides whether
            // the visitor sees it.
            for (Iterator<Long> iter = remoteClients.keySet().iterator(); iter.hasNext(); ) {
                long uid = iter.next();
                if (exceptLocal && uid == rtcConfig.userId) {
                    continue;
                }
                visitor.visit(uid);
            }
        }
    };
    private Handler mainHandler;
    private IRtcEventHandler eventHandler;
    private String logDir;
    private final String appKey;
    private Map<Long, UserInfo> remoteClients;
    private Map<Long, UserInfo> lowEnergyClients;
    private AudioDeviceManager audioDevice;
    private OrientationListener orientationListener;
    private final StatisticsMonitor statistics;
    private LogTraceManager logTraceManager;

    /**
     * Throws before any state is set up when the platform is older than API 16 or a required
     * argument is missing. The native library is loaded and its version checked first, because
     * every engine created later depends on it.
     */
    public RtcEngineImpl(Context context, String appKey, IRtcEventHandler handler, boolean liteMode, int platformType,
            String logDir, RtcServerAddresses addresses) throws Exception {
        if (!VersionUtils.isJellyBeanOrLater()) {
            throw new RuntimeException("Require sdk level 16 or higher!");
        }
        Checker.checkArgument(context != null, "Context is null!");
        Checker.checkArgument(handler != null, "Handler is null!");
        Checker.checkArgument(StringUtils.isNotEmpty(logDir), "Log dir is empty!");
        Checker.checkArgument(StringUtils.isNotEmpty(appKey), "App key is empty!");
        loadLibrary();
        // Global state must be filled before initTrace and the engines run, since they read
        // GlobalState.context and liteMode.
        initGlobalState(context, appKey, liteMode, platformType);
        mainHandler = new Handler(Looper.getMainLooper());
        eventHandler = handler;
        this.logDir = logDir;
        this.appKey = appKey;
        initTrace();
        EnvironmentUtils.init(GlobalState.context);
        EnvironmentUtils.initDebug(GlobalState.context);
        AddressChecker.init();
        // Fields get their defaults here, before the engines are created, so settings read during
        // creation start from known values.
        resetState();
        connected.set(false);
        remoteClients = new ConcurrentHashMap<>();
        lowEnergyClients = new ConcurrentHashMap<>();
        VideoSettings.init();
        createEngines();
        NetworkMonitor.getInstance().addListener(this);
        // Wake and Wi-Fi locks are held for the whole engine lifetime and only released in
        // dispose.
        updateWakeAndWifiLocks(true);
        audioDevice = AudioDeviceManager.create(GlobalState.context);
        // Device rotation changes are turned into encoder orientation; enableVideo and
        // disableVideo switch this listener on and off.
        orientationListener = new OrientationListener(context, mainHandler) {
            @Override
            public void onOrientationChanged(int rotation) {
                updateOrientation(rotation);
            }
        };
        String statisticsServer = "http://stats.example/statistic/realtime/sdkinfo";
        String compatServer = "";
        // Each supplied server address replaces its built-in default only if AddressChecker
        // accepts it; invalid entries are ignored without error.
        if (addresses != null) {
            Trace.i(TAG, addresses.toString());
            if (AddressChecker.isValid(addresses.roomServer)) {
                RoomServerClient.setServerAddress(addresses.roomServer);
            }
            if (AddressChecker.isValid(addresses.statisticsServer)) {
                statisticsServer = addresses.statisticsServer;
            }
            if (AddressChecker.isValid(addresses.functionServer)) {
                FeatureMonitor.setServer(addresses.functionServer);
            }
            if (AddressChecker.isValid(addresses.compatServer)) {
                compatServer = addresses.compatServer;
            }
        }
        CompatConfig.init(GlobalState.context, compatServer);
        // Crash catching follows the flag stored by an earlier joinChannel, which saves the
        // CompatConfig value for the next engine instance.
        boolean crashCatch = CrashCatchConfig.isEnabled(context);
        if (crashCatch) {
            CrashReporter.install(context, this.logDir);
        }
        Trace.i(TAG, "enableCrashCatch from share: " + crashCatch);
        // In lite mode no statistics monitor exists, and every use of statistics in this class
        // checks for null.
        if (!GlobalState.liteMode) {
            statistics = new StatisticsMonitor(appKey, statisticsServer, statsCallback);
        } else {
            statistics = null;
        }
        logTraceManager = LogTraceManager.create(this.logDir);
        initAudioEffectLoader();
        ApiEventReporter.getInstance().start();
        ReportCache.init();
    }

    /**
     * Brings publishing and subscribing in line with the current role and video flag while
     * running; returns -1 when not running, and -1001 when no publish or unpublish call was made.
     * A broadcaster with video on publishes if auto publish is set and subscribes to every known
     * publisher if auto subscribe is set; otherwise video is unpublished, and with video off every
     * subscription is dropped.
     */
    private int updateAutoPublishStatus() {
        if (status.get() != 3) {
            return -1;
        }
        int pubResult = -1001;
        StringBuilder sb = new StringBuilder();
        if (!isAudience() && videoEnabled) {
            if (autoPublishVideo && !videoPublished) {
                pubResult = publishVideoInternal();
            }
            if (autoSubscribe) {
                sb.append(" sub: [");
                for (long uid : publishingVideoUids) {
                    int subResult = subscribeVideoInternal(uid);
                    sb.append(uid);
                    sb.append(":");
                    sb.append(subResult);
                    sb.append(" ");
                }
                sb.append("]");
            }
        } else {
            if (autoPublishVideo || videoPublished) {
                pubResult = unpublishVideoInternal();
            }
            if (!videoEnabled) {
                sb.append(" unsub: [");
                for (long uid : subscribedVideoUids) {
                    int unsubResult = unsubscribeVideoInternal(uid);
                    sb.append(uid);
                    sb.append(":");
                    sb.append(unsubResult);
                    sb.append(" ");
                }
                sb.append("]");
            }
        }
        Trace.i(TAG, -300000L,
                "update auto publish status , video = " + videoEnabled + " , audience = " + isAudience()
                + " , set pub video = " + videoPublished + "" + autoPublishVideo + "" + pubResult + sb);
        return pubResult;
    }

    /**
     * Routes audio to mode 0 (the route that isSpeakerphoneOn reports as speaker) and turns off
     * the proximity sensor, then starts sending unless the user is an audience member and starts
     * receiving from every user.
     */
    private boolean switchToVideoMode() {
        Trace.i(TAG, "switchToVideoMode");
        this.audioDevice.setAudioRoute(0);
        this.audioDevice.setProximityEnabled(false);
        if (!isAudience()) {
            startVideoSend();
        }
        startVideoReceive(-1L);
        mediaEngine.setVideoEnabled(videoEnabled);
        reportCallMode();
        return true;
    }

    /**
     * Audio-only calls re-enable the proximity sensor if configured and stop every video path:
     * send, local preview and all receivers.
     */
    private boolean switchToAudioMode() {
        Trace.i(TAG, "switchToAudioMode");
        audioDevice.setProximityEnabled(audioCallProximity);
        stopVideoSend();
        stopVideoPreview();
        stopVideoReceive(-1L);
        mediaEngine.setVideoEnabled(videoEnabled);
        reportCallMode();
        return true;
    }

    private void reportCallMode() {
        if (!isMultiMode()) {
            FeatureMonitor.record(FeatureMonitor.AUDIO_MODE);
        }
    }

    /**
     * Makes the recorder's output directory on external storage and initialises the recorder once;
     * returns false without storage permission or an external files directory. An existing entry
     * at the target path is deleted before mkdirs, so only a newly created directory is used.
     */
    private boolean startLocalRecord() {
        if (localRecording) {
            return true;
        }
        if (PermissionUtils.hasStoragePermission(GlobalState.context)) {
            if (GlobalState.context.getExternalFilesDir("record") != null) {
                File recordDir = GlobalState.context.getExternalFilesDir("record");
                String dirPath = null;
                if (recordDir != null) {
                    dirPath = recordDir.getAbsolutePath();
                }
                if (!StringUtils.isEmpty(dirPath)) {
                    String filePath = dirPath + "/" + new SimpleDateFormat("", Locale.getDefault()).format(new Date());
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (file.mkdirs()) {
                        recorder.setAudioRecordMode(audioRecordMode);
                        return localRecording = recorder.init(this, this, file.getAbsolutePath());
                    }
                }
            } else {
                Trace.e(TAG, "init local record error: can not find dir!");
            }
        } else {
            Trace.e(TAG, "init local record error: no permission!");
        }
        return false;
    }

    // In live mode the frame rate is capped at 15 while other users are present.
    private void adjustLiveFrameRate() {
        // remoteClients holds the local user too, so a size above 1 means at least one remote user
        // is present; when alone, the configured frame rate is restored.
        if (isLiveMode()) {
            VideoFormat format = videoEngine.getCaptureFormat();
            if (remoteClients.size() > 1) {
                if (format.frameRate > 15) {
                    videoEngine.setSendFormat(format.width, format.height, 15);
                }
            } else {
                videoEngine.setSendFormat(format.width, format.height, videoFrameRate);
            }
        }
    }

    /**
     * Does nothing before the first join, because the report needs rtcConfig.
     */
    private void reportLoginFailure() {
        if (rtcConfig == null) {
            return;
        }
        new LoginFailureReport(GlobalState.context, rtcConfig, buildEngineConfig(), logDir).report();
    }

    private void updateEngineSettings() {
        updateEngineParams();
        updateVideoMaxBitrate();
    }

    /**
     * Sends the QoS settings, the current network type and the channel profile to the session
     * engine; safe to call before the engine exists.
     */
    private void updateEngineParams() {
        NEMediaEngine engine = mediaEngine;
        if (engine != null) {
            engine.setQosParams(qualityStrategy, senderCodec, NetworkUtils.getNetworkType(GlobalState.context),
                    channelProfile, audioHighQuality, qosGrayScaleType1, qosTurnOffVideo, qosMinKeepAudioMode,
                    qosGrayScaleFlag, qosGrayScaleType2);
        }
    }

    /**
     * Converts bits per second to kbps, e.g. 1,500,000 becomes 1500; zero or -1 is sent as -1.
     */
    private void updateVideoMaxBitrate() {
        int maxBitrate = this.maxVideoBitrate;
        int maxKilobps = maxBitrate > 0 ? maxBitrate / 1000 : -1;
        mediaEngine.setVideoMaxBitrate(maxKilobps, -1);
    }

    /**
     * Multi-mode sessions get no connect info from the network, so after a successful login one is
     * built from local defaults, with both protocol versions equal to the local one, and sent
     * through the normal onConnected path.
     */
    private void sendConnectInfo() {
        ConnectInfo info = new ConnectInfo();
        info.setAudioCodec(AudioSettings.getSupportedCodecs(multiMode));
        info.setVideoCodec(VideoSettings.getDefaultCodec(multiMode));
        info.setVideoDecodeResolution(VideoSettings.getDefaultDecodeResolution(multiMode));
        info.setMyProtocolVersion(NEMediaEngine.getProtocolVersion());
        info.setRemoteProtocolVersion(NEMediaEngine.getProtocolVersion());
        info.setConnectionMode(0);
        info.setNetType(NetTypeConverter.toNative(10));
        onConnected(info);
    }

    /**
     * With a statistics monitor, finishing it is the only step taken here; without one,
     * onLeaveChannel is posted right away with an empty SessionStats so the app still gets a leave
     * event.
     */
    private void handleLogout() {
        Trace.i(TAG, "onLogoutFinished");
        NEMediaEngine engine = mediaEngine;
        if (engine != null) {
            engine.setLoggedIn(false);
        }
        StatisticsMonitor monitor = statistics;
        if (monitor != null) {
            monitor.finish();
        } else {
            postEvent(mainHandler, new EventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler handler) {
                    handler.onLeaveChannel(new SessionStats());
                }
            });
        }
    }

    /**
     * Returns the first non-local uid in map order, or 0 when no remote user is known; used for
     * the peer-to-peer decoder query.
     */
    private long findFirstRemoteUid() {
        for (long uid : remoteClients.keySet()) {
            if (uid != rtcConfig.userId) {
                return uid;
            }
        }
        return 0L;
    }

    /**
     * Called when the video quality changes, so a published stream is published again at the new
     * resolution; it does nothing if video was never published and auto publish is off.
     */
    private void retryPublishVideo() {
        if (status.get() != 3) {
            return;
        }
        if (!isAudience() && videoEnabled) {
            if (!autoPublishVideo && !videoPublished) {
                Trace.i(TAG, -300000L, "try re publish video  , but not publish before");
            } else {
                Trace.i(TAG, -300000L, "try re publish video  , result = " + publishVideoInternal());
            }
        }
    }

    /**
     * Picks the published resolution index: the device default, capped by the user's quality, then
     * by the limiter, then by the peer's decode limit (or the current encode index while that
     * limit is 0). E.g. a limited index 4 with a peer limit of 3 publishes the format of index 3.
     */
    private int publishVideoInternal() {
        int defaultRes = VideoSettings.getDefaultEncodeResolution(GlobalState.context, multiMode);
        int userRes = VideoSettings.limitResolution(videoQuality, defaultRes);
        int limitedRes = resolutionLimiter.limit(userRes);
        int maxRes = this.maxVideoEncodeRes;
        VideoFormat format = VideoResolution.getFormat(Math.min(maxRes == 0 ? videoEncodeRes : maxRes, limitedRes));
        int result = mediaEngine.publishVideo(new PublishVideoProfile(format.width, format.height, videoFrameRate));
        if (result == 0) {
            videoPublished = true;
        }
        return result;
    }

    private int unpublishVideoInternal() {
        int result = mediaEngine.unpublishVideo();
        if (result == 0) {
            videoPublished = false;
        }
        return result;
    }

    private int subscribeActiveAudioInternal() {
        return mediaEngine.subscribeActiveAudio();
    }

    private int unsubscribeActiveAudioInternal() {
        return mediaEngine.unsubscribeActiveAudio();
    }

    /**
     * Reasons a manual publish or unpublish is refused, checked in this order: audience -200,
     * video muted -100, video disabled -300, auto publish on -500; 0 allows the call.
     */
    private int checkPublishState() {
        if (isAudience()) {
            return -200;
        }
        if (localVideoMuted) {
            return -100;
        }
        if (!videoEnabled) {
            return -300;
        }
        if (autoPublishVideo) {
            return -500;
        }
        return 0;
    }

    /**
     * Manual subscribe calls are only allowed when auto subscribe is off.
     */
    private int checkSubscribeState() {
        if (autoSubscribe) {
            return -500;
        }
        return 0;
    }

    @Override
    public synchronized int disableVideo() {
        Trace.i(TAG, "disable video");
        if (videoEnabled) {
            videoEnabled = false;
            if (status.get() == 3) {
                switchToAudioMode();
            }
            updateAutoPublishStatus();
        } else {
            Trace.i(TAG, "video is already disabled");
        }
        if (!videoEnabled) {
            orientationListener.disable();
        }
        return videoEnabled ? -1 : 0;
    }

    @Override
    public synchronized int dispose() throws IllegalStateException {
        Trace.i(TAG, "dispose");
        if (status.get() == 3) {
            Trace.w(TAG, "dispose warning: need leave channel!");
            leaveChannel();
        }
        audioEffectLoader.release();
        ResourceMonitor.getInstance().stop();
        mediaEngine.release();
        voiceEngine.release();
        videoEngine.release();
        if (statistics != null) {
            statistics.stop();
        }
        audioDevice.stop();
        NetworkMonitor.getInstance().removeListener(this);
        updateWakeAndWifiLocks(false);
        voiceEngine = null;
        videoEngine = null;
        audioDevice = null;
        recorder = null;
        orientationListener.disable();
        orientationListener = null;
        eventHandler = null;
        Trace.i(TAG, "dispose done");
        Trace.release();
        SharedExecutor.getInstance().shutdown();
        CompatConfig.release();
        logTraceManager.release();
        FeatureMonitor.flush();
        AudioDumpUploader.upload(GlobalState.context, getAudioDumpDir(logDir),
                rtcConfig != null ? rtcConfig.channel : 0L);
        CrashReporter.uninstall();
        ApiEventReporter.getInstance().stop();
        return 0;
    }

    @Override
    public synchronized int enableVideo() {
        if (!videoEnabled) {
            videoEnabled = true;
            if (status.get() == 3) {
                switchToVideoMode();
            }
            updateAutoPublishStatus();
        } else {
            Trace.i(TAG, "video is already enabled");
        }
        if (videoEnabled && !deviceFixedRotation) {
            orientationListener.enable();
        }
        Trace.i(TAG, "enable video : " + videoEnabled);
        return videoEnabled ? 0 : -2;
    }

    @Override
    public synchronized RtcParameters getParameters(RtcParameters parameters) {
        RtcParameters result = new RtcParameters();
        List<String> keys = new ArrayList<>();
        Privilege privilege;
        if (EnvironmentUtils.isInternalUser(GlobalState.context)) {
            privilege = Privilege.PROTECTED;
        } else {
            privilege = Privilege.PUBLIC;
        }
        if (parameters == null) {
            keys.addAll(RtcParameters.getReadableKeys(privilege));
        } else {
            keys.addAll(RtcParameters.getReadableKeys(parameters.keys(), privilege));
        }
        for (String key : keys) {
            Object value = getParameterValue(key);
            if (value != null) {
                try {
                    result.setObject(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            result.removeParameters(key);
        }
        return result;
    }

    @Override
    public synchronized int getRole() {
        return role;
    }

    @Override
    public boolean isAutoPublishVideo() {
        return autoPublishVideo;
    }

    @Override
    public boolean isAutoSubscribeAudio() {
        return autoSubscribe;
    }

    @Override
    public boolean isAutoSubscribeVideo() {
        return autoSubscribe;
    }

    @Override
    public synchronized boolean isMicrophoneMute() {
        return voiceEngine.isMicrophoneMute();
    }

    @Override
    public synchronized boolean isSpeakerphoneOn() {
        return audioDevice.getAudioRoute() == 0;
    }

    @Override
    public synchronized int joinChannel(RtcConfig config, long startTime) throws RuntimeException {
        if (statistics != null) {
            statistics.getJoinTimeline().start(startTime);
        }
        Trace.i(TAG, "joinChannel");
        Checker.checkNotNull(config, "join channel error [config is null]");
        if (!status.compareAndSet(1, 2)) {
            Trace.e(TAG, "joinChannel error (status not stop)");
            return -1;
        }
        subscribedVideoUids.clear();
        publishingVideoUids.clear();
        videoPublished = false;
        audioSubscribed = false;
        ReportSession.setSessionId(HashUtils.hash(config.channel + ":" + config.userId
                + System.currentTimeMillis()));
        CompatConfig.applyGrayRelease(config.grayReleased, GlobalState.channelProfile);
        LogTraceConfig logTrace = config.logTrace;
        if (logTrace != null && logTrace.isEnabled()) {
            logTraceManager.start(logTrace);
        }
        voiceEngine.setAudioKitSampleRate(CompatConfig.getInt(CompatKeys.AUDIO_KIT_SAMPLE_RATE, 0));
        voiceEngine.setAudioKitSamplesPerChannel(CompatConfig.getInt(CompatKeys.AUDIO_KIT_SAMPLES_PER_CHANNEL, 0));
        if (!voiceEngine.init(audioHighQuality)) {
            Trace.e(TAG, "joinChannel error (voe init error)");
            status.set(1);
            return -2;
        }
        clearUsers();
        try {
            // An invalid config restores the idle status before rethrowing, so the app can call
            // joinChannel again.
            applyConfig(config);
        } catch (IllegalArgumentException e) {
            status.set(1);
            throw e;
        }
        if (statistics != null) {
            statistics.reset();
        }
        // Success here means only that the login request was accepted; the actual login result
        // arrives later in onConnectedServer.
        boolean ok = startJoin();
        if (ok) {
            status.set(3);
        } else {
            status.set(1);
        }
        if (ok) {
            if (statistics != null) {
                statistics.start();
            }
            DeviceStateMonitor.getInstance().start(GlobalState.context);
            DeviceStateMonitor.getInstance().setListener(this, true);
            NetworkMonitor.getInstance().start(GlobalState.context);
            if (isLiveMode()) {
                FeatureMonitor.recordValue(FeatureMonitor.MODE_LIVE,
                        liveCompositingLayout == null ? 0 : liveCompositingLayout.mode + 1);
            } else if (isMultiMode()) {
                FeatureMonitor.record(FeatureMonitor.MODE_MEETING);
            } else {
                FeatureMonitor.record(FeatureMonitor.MODE_P2P);
            }
        }
        // Saves the CompatConfig crash-catch flag for the next engine constructor, whatever the
        // join outcome.
        boolean enableCrashCatch = CompatConfig.getBoolean(CompatKeys.CRASH_CATCH, false);
        CrashCatchConfig.setEnabled(GlobalState.context, enableCrashCatch);
        Trace.i(TAG, "enableCrashCatch from config: " + enableCrashCatch);
        Trace.i(TAG, "joinChannel (" + (ok ? "" : "failed") + ")");
        return !ok ? -5 : 0;
    }

    @Override
    public synchronized int leaveChannel() {
        Trace.i(TAG, "leaveChannel");
        loginPending.set(false);
        reloginPending.set(false);
        reloginFlag.set(false);
        reloginCount.set(0);
        if (!status.compareAndSet(3, 4)) {
            Trace.e(TAG, "leaveChannel error (status not running)");
            return -1;
        }
        // getAndSet makes sure the voice session stops and logout happens once, and only if a
        // connection was ever made.
        if (connected.getAndSet(false)) {
            voiceEngine.stopSession();
            mediaEngine.logout(rtcConfig.channel, rtcConfig.userId);
        }
        ThreadUtils.cancel(mainHandler, AudioDeviceManager.Listener.class);
        if (statistics != null) {
            statistics.stop();
        }
        DeviceStateMonitor.getInstance().setListener(this, false);
        DeviceStateMonitor.getInstance().stop();
        NetworkMonitor.getInstance().stop();
        stopVideoSend();
        stopRemoteVideoRenderers();
        stopVideoReceive(-1L);
        deleteVideoChannel(-1L);
        stopVoiceSend();
        stopAllVoicePlayout();
        stopVoiceReceiving(-1L);
        deleteVoiceChannel(-1L);
        recorder.stopAll();
        audioDevice.stop();
        if (statistics != null) {
            VoiceRxStatistics stat = statistics.getVoiceRxStatistics();
            // Voice freeze and loss counters from this session go to the session engine before the
            // status returns to idle; without a monitor zeros are sent.
            setAudioTransport(stat.freezeSessionRate, stat.gapPacketCount, stat.outOfDatePacketCount);
        } else {
            setAudioTransport(0, 0, 0);
        }
        status.set(1);
        ReportSession.setSessionId(null);
        Trace.i(TAG, "leaveChannel done");
        return 0;
    }

    @Override
    public synchronized boolean localAudioStreamMuted() {
        return voiceEngine.isLocalAudioMuted();
    }

    @Override
    public synchronized boolean localVideoStreamMuted() {
        return localVideoMuted;
    }

    @Override
    public synchronized int muteLocalAudioStream(boolean mute) {
        if (isAudience()) {
            Trace.i(TAG, "audience unsupported muteLocalAudioStream");
            return -1;
        }
        FeatureMonitor.record(FeatureMonitor.MUTE_LOCAL_AUDIO);
        ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.MUTE_LOCAL_AUDIO, mute));
        voiceEngine.muteLocalAudio(mute);
        localAudioMuted = mute;
        return 0;
    }

    @Override
    public synchronized int muteLocalVideoStream(boolean mute) {
        Trace.i(TAG, "muteLocalVideoStream: " + mute);
        if (isAudience()) {
            Trace.i(TAG, "audience, unsupported muteLocalVideoStream");
            return -1;
        }
        localVideoMuted = mute;
        if (connected.get()) {
            if (mute) {
                videoEngine.stopSend();
            } else {
                videoEngine.startSend();
            }
        }
        return 0;
    }

    @Override
    public synchronized int muteRemoteAudioStream(long uid, boolean mute) {
        if (uid == -1L) {
            FeatureMonitor.record(FeatureMonitor.MUTE_REMOTE_AUDIO);
            ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.MUTE_REMOTE_AUDIO, mute));
        }
        if (mute) {
            if (!remoteAudioStreamMuted(uid)) {
                stopVoicePlayout(uid);
            }
        } else if (uid == -1L || remoteAudioStreamMuted(uid)) {
            startVoicePlayout(uid);
        }
        return 0;
    }

    @Override
    public synchronized int muteRemoteVideoStream(long uid, boolean mute) {
        Trace.i(TAG, "muteRemoteVideoStream: " + uid + "#" + mute);
        if (mute) {
            if (!remoteVideoStreamMuted(uid)) {
                stopVideoReceive(uid);
            }
        } else if (remoteVideoStreamMuted(uid)) {
            startVideoReceive(uid);
        }
        return 0;
    }

    @Override
    public void onConnected(ConnectInfo info) {
        // Hands the callback to the engine thread, where the synchronized handler runs, rather
        // than running it on the calling thread.
        ThreadUtils.runOnEngineThread(() -> onConnectedInternal(info));
    }

    @Override
    public void onForceIdrFrame(long uid) {
        // Key frames are only forced while connected, so late callbacks after leaving are ignored.
        if (connected.get()) {
            videoEngine.forceKeyFrame();
        }
    }

    @Override
    public void onLiveEvent(int event) {
        ThreadUtils.runOnEngineThread(() -> onLiveEventInternal(event));
    }

    @Override
    public void onLogin(LoginResInfo info) {
        ThreadUtils.runOnEngineThread(() -> onConnectedServer(info));
    }

    @Override
    public void onLogoutFinished() {
        ThreadUtils.runOnEngineThread(() -> handleLogout());
    }

    @Override
    public void onNetQualityChange(long uid, int quality, NetStatInfo info) {
        ThreadUtils.runOnEngineThread(() -> onNetQualityChangeInternal(uid, quality, info));
    }

    @Override
    public void onNotify(String command, long uid) {
        ThreadUtils.runOnEngineThread(() -> onNotifyInternal(command, uid));
    }

    @Override
    public void onP2PState(int state) {
        // Peer-to-peer state, peer disconnect and peer network type changes are only logged.
        Trace.i(TAG, "" + state);
    }

    @Override
    public void onPeerDisconnected() {
        Trace.i(TAG, "onPeerDisconnected");
    }

    @Override
    public void onPeerNetTypeChange(int netType) {
        Trace.i(TAG, "onPeerNetTypeChange->" + NetTypeConverter.fromNative(netType));
    }

    @Override
    public void onPeopleJoined(long uid, PeopleJoinInfo info) {
        ThreadUtils.runOnEngineThread(() -> onUserJoin(uid, info));
    }

    @Override
    public void onPeopleLeft(long uid, int reason) {
        ThreadUtils.runOnEngineThread(() -> onUserLeave(uid, reason));
    }

    @Override
    public void onProtocolIncompatible(int version) {
        ThreadUtils.runOnEngineThread(() -> handleProtocolIncompatible(version));
    }

    @Override
    public void onPublicIpChange(String ip, boolean init) {
        ThreadUtils.runOnEngineThread(() -> onPublicIpChangeInternal(ip, init));
    }

    @Override
    public void onPublishVideoResult(int width, int height, int frameRate, int result) {
        if (result == 0) {
            videoEngine.setSendFormat(width, height, frameRate);
        }
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onPublishVideoResult(result);
            }
        });
    }

    @Override
    public void onReLogin(LoginResInfo info) {
        ThreadUtils.runOnEngineThread(() -> onReLoginResult(info));
    }

    @Override
    public void onReceiveVideo(byte[] data, long uid, int width, int height, int angle, boolean isRemote) {
        // Frames arriving while not connected are dropped before reaching the video engine or the
        // signal counter.
        if (connected.get()) {
            videoEngine.receiveFrame(uid, width, data, height, isRemote);
            StatisticsMonitor monitor = statistics;
            if (monitor != null) {
                monitor.getSignalCounter().onVideoReceived(uid, height);
            }
        }
    }

    @Override
    public void onReceivedAudioSignal(long duration, long localInterruptRate, long remoteInterruptRate,
            long localDropRate, long remoteDropRate, long localRateFec, long remoteRateFec) {
        if (connected.get()) {
            StatisticsMonitor monitor = statistics;
            if (monitor != null) {
                monitor.getSignalCounter().onAudioReceived(duration, remoteInterruptRate);
            }
        }
    }

    @Override
    public void onRemotePublishVideo(long uid) {
        if (videoEnabled && (autoSubscribe || subscribedVideoUids.contains(uid))) {
            Trace.i(TAG, -300000L,
                    "remote publish video \uff0c so subscribe , result = " + subscribeVideoInternal(uid) + " , uid = " + uid
                    + " ,auto = " + autoSubscribe);
        }
        publishingVideoUids.add(uid);
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onRemotePublishVideo(uid);
            }
        });
    }

    @Override
    public void onRemoteSubscribeCallback(int result) {
        // Tells the video engine whether any remote side currently subscribes to the local stream.
        videoEngine.setRemoteSubscribed(true);
    }

    @Override
    public void onRemoteUnpublishVideo(long uid) {
        publishingVideoUids.remove(uid);
        Trace.i(TAG, -300000L,
                "remote un publish video \uff0c so un subscribe , result = " + unsubscribeVideoInternal(uid) + " , uid = " + uid);
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onRemoteUnpublishVideo(uid);
            }
        });
    }

    @Override
    public void onRemoteUnsubscribeCallback(int result) {
        videoEngine.setRemoteSubscribed(false);
    }

    @Override
    public void onRequestChangeVideoBitrate(int maxBitrate, int level, float ratio) {
        ThreadUtils.runOnEngineThread(() -> onRequestChangeVideoBitrate2(maxBitrate, level, ratio));
    }

    @Override
    public void onRequestKeyFrame(long uid) {
        ThreadUtils.runOnEngineThread(() -> requestKeyFrame(uid));
    }

    @Override
    public void onSendAudioSignal(int channelId, int signalType) {
        if (connected.get()) {
            StatisticsMonitor monitor = statistics;
            if (monitor != null) {
                monitor.getSignalCounter().onAudioSent(signalType);
            }
        }
    }

    @Override
    public void onServerDisconnected(int errorCode) {
        ThreadUtils.runOnEngineThread(() -> handleServerDisconnected(errorCode));
    }

    @Override
    public void onSubscribeAudioResult(int result) {
        if (result == 0) {
            audioSubscribed = true;
        }
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onSubscribeAudioResult(result);
            }
        });
    }

    @Override
    public void onSubscribeVideoResult(long videoUid, int result) {
        if (result == 0) {
            subscribedVideoUids.add(videoUid);
        }
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onSubscribeVideoResult(videoUid, result);
            }
        });
    }

    @Override
    public void onUnpublishVideoResult(int result) {
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onUnpublishVideoResult(result);
            }
        });
    }

    @Override
    public void onUnsubscribeAudioResult(int result) {
        if (result == 0) {
            audioSubscribed = false;
        }
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onUnsubscribeAudioResult(result);
            }
        });
    }

    @Override
    public void onUnsubscribeVideoResult(long videoUid, int result) {
        if (result == 0) {
            subscribedVideoUids.remove(videoUid);
        }
        if (!multiMode) {
            return;
        }
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onUnsubscribeVideoResult(videoUid, result);
            }
        });
    }

    @Override
    public void onVideoDropFrame(int encode, int decode) {
        ThreadUtils.runOnEngineThread(() -> onVideoDropFrameInternal(encode, decode));
    }

    @Override
    public synchronized int pauseAudioMixing() {
        if (voiceEngine == null) {
            Trace.e(TAG, "pause audio mixing error, voe is null!");
            return -1;
        }
        Trace.i(TAG, "pause audio mixing");
        voiceEngine.pauseAudioMixing();
        return 0;
    }

    @Override
    public int playAudioEffect(int id, int loopCount, boolean mixToOpponent, float volume) {
        if (isAudience()) {
            Trace.i(TAG, "audience unsupported playAudioEffect");
            return -501;
        }
        if (volume < 0.0F) {
            volume = 0.0F;
        }
        if (volume > 1.0F) {
            volume = 1.0F;
        }
        Trace.i(TAG, "play audio effect  , id = " + id + " , loopback = " + loopCount + " , send = " + mixToOpponent
                + " , volume = " + volume);
        return voiceEngine.playAudioEffect(id, loopCount, mixToOpponent, volume);
    }

    @Override
    public void preloadAudioEffect(int id, String path) {
        if (isAudience()) {
            Trace.i(TAG, "audience unsupported preloadAudioEffect");
            return;
        }
        audioEffectLoader.preload(id, path);
    }

    @Override
    public int publishVideo() {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 3) {
            Trace.e(TAG, -300000L, "publish video but not running \uff0c status = " + status.get());
            return -1;
        }
        int result = checkPublishState();
        if (result == 0) {
            result = publishVideoInternal();
        }
        Trace.i(TAG, -300000L, "publish video  \uff0c result = " + result);
        return result;
    }

    @Override
    public int pushExternalAudioData(byte[] data, int samples, int sampleRate, int channels, int bytesPerSample,
            boolean mix) throws NullPointerException, IllegalArgumentException {
        FeatureMonitor.record(FeatureMonitor.EXTERNAL_AUDIO_DATA);
        Checker.checkNotNull(data, "audio data is null");
        Checker.checkArgument(samples * 2 <= data.length, "audio data samples illegality");
        if (!connected.get()) {
            return -1;
        }
        VoiceEngine engine = this.voiceEngine;
        if (engine == null) {
            return -2;
        }
        return engine.pushExternalAudioData(data, samples, sampleRate, channels, bytesPerSample, mix);
    }

    @Override
    public synchronized int pushExternalAudioMixingStream(byte[] data, int samples, int sampleRate, int channels) {
        if (voiceEngine == null) {
            Trace.e(TAG, "push external audio mixing stream error, voe is null!");
            return -1;
        }
        return voiceEngine.pushExternalAudioMixingStream(data, samples, sampleRate, channels);
    }

    @Override
    public synchronized boolean remoteAudioStreamMuted(long uid) {
        if (uid == -1L) {
            for (long remoteUid : remoteClients.keySet()) {
                if (remoteUid != rtcConfig.userId && voiceEngine.isPlayoutActive(remoteUid)) {
                    return false;
                }
            }
            return true;
        }
        return !voiceEngine.isPlayoutActive(uid);
    }

    @Override
    public synchronized boolean remoteVideoStreamMuted(long uid) {
        return !videoEngine.isReceiveEnabled(uid);
    }

    @Override
    public synchronized int resumeAudioMixing() {
        if (voiceEngine == null) {
            Trace.e(TAG, "resume audio mixing error, voe is null!");
            return -501;
        }
        Trace.i(TAG, "resume audio mixing");
        voiceEngine.resumeAudioMixing();
        return 0;
    }

    @Override
    public int seekAudioMixing(long position) {
        FeatureMonitor.record(FeatureMonitor.SEEK_AUDIO_MIXING);
        return voiceEngine.seekAudioMixing(position);
    }

    @Override
    public void selectAudioDevice(int device) {
        AudioDeviceManager manager = this.audioDevice;
        if (manager != null) {
            manager.selectDevice(device);
        }
    }

    @Override
    public void setAsMainArea(long uid, IRtcRoomServerHandler handler) {
        if (!liveMode) {
            if (handler != null) {
                handler.onResult(300, "not in live mode");
            }
            Trace.e(TAG, "setAsMainArea not live mode ");
            return;
        }
        if (TextUtils.isEmpty(liveUrl)) {
            if (handler != null) {
                handler.onResult(301, "not anchor");
            }
            Trace.e(TAG, "setAsMainArea not anchor");
            return;
        }
        try {
            RoomServerClient.setAsMainArea(uid, rtcConfig.channel, rtcConfig.roomServerToken, rtcConfig.userId, handler);
        } catch (Exception e) {
            if (handler != null) {
                handler.onResult(400, e.getMessage());
            }
            Trace.e(TAG, e.getMessage());
        }
    }

    @Override
    public int setAudioMixingPlaybackVolume(float volume) {
        FeatureMonitor.record(FeatureMonitor.AUDIO_MIXING_PLAYBACK_VOLUME);
        if (volume < 0.0F) {
            volume = 0.0F;
        }
        float clamped = volume > 1.0F ? 1.0F : volume;
        return voiceEngine.setAudioMixingPlaybackVolume(Math.round(clamped * 10.0F) / 10.0F);
    }

    @Override
    public int setAudioMixingSendVolume(float volume) {
        FeatureMonitor.record(FeatureMonitor.AUDIO_MIXING_SEND_VOLUME);
        if (volume < 0.0F) {
            volume = 0.0F;
        }
        float clamped = volume > 1.0F ? 1.0F : volume;
        return voiceEngine.setAudioMixingSendVolume(Math.round(clamped * 10.0F) / 10.0F);
    }

    @Override
    public int setAutoPublish(boolean autoPublishVideo, boolean autoSubscribe) {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 1) {
            Trace.e(TAG, -300000L, "setAutoPublish err , must before joinChannel");
            return -1;
        }
        this.autoPublishVideo = autoPublishVideo;
        this.autoSubscribe = autoSubscribe;
        Trace.i(TAG, -300000L, "setAutoPublish , autoPub = " + autoPublishVideo + ", autoSub = " + autoSubscribe);
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        Trace.i(TAG, "setChannelProfile " + profile);
        if (profile != 0 && profile != 1) {
            Trace.e(TAG, "setVideoQualityStrategy error: profile is illegality");
            return -400;
        }
        FeatureMonitor.recordValue(FeatureMonitor.CHANNEL_PROFILE, profile + 1);
        if (status.get() == 3) {
            Trace.i(TAG, "set channel profile error, rtc is running.");
            return -500;
        }
        channelProfile = profile;
        GlobalState.channelProfile = channelProfile;
        return 0;
    }

    @Override
    public synchronized int setExternalAudioMixingStream(boolean enable, boolean asSource, boolean asSink) {
        if (voiceEngine == null) {
            Trace.e(TAG, "set external audio mixing steam error, voe is null!");
            return -1;
        }
        Trace.i(TAG, "set external audio mixing stream, enable:" + enable + ", as source:" + asSource + ", as sink:"
                + asSink);
        // The enable flag gates both roles, so disabling turns off source and sink together.
        return voiceEngine.setExternalAudioMixingStream(enable && asSource, enable && asSink);
    }

    @Override
    public int setExternalAudioSource(boolean enable) {
        ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.EXTERNAL_AUDIO_SOURCE, enable));
        if (connected.get()) {
            return -1;
        }
        VoiceEngine engine = this.voiceEngine;
        if (engine == null) {
            return -2;
        }
        return engine.setExternalAudioSource(enable) ? 0 : -3;
    }

    @Override
    public synchronized int setMicrophoneMute(boolean mute) {
        ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.MICROPHONE_MUTE, mute));
        FeatureMonitor.record(FeatureMonitor.SET_MIC_MUTE);
        return voiceEngine.setMicrophoneMute(mute);
    }

    @Override
    public synchronized void setParameters(RtcParameters parameters) throws IllegalArgumentException {
        Checker.checkArgument(parameters != null, "parameters is null");
        Set<String> keys = parameters.keys();
        if (keys.size() == 0) {
            return;
        }
        int size = keys.size();
        String[] keyArray = new String[size];
        Object[] valueArray = new Object[keys.size()];
        Privilege privilege = EnvironmentUtils.isInternalUser(GlobalState.context) ? Privilege.PROTECTED
                : Privilege.PUBLIC;
        int index = 0;
        for (String key : keys) {
            if (!RtcParameters.checkPrivilege(key, privilege)) {
                throw new IllegalArgumentException("check parameter [" + key.toUpperCase() + "] privilege failed!");
            }
            if (!RtcParameters.writeSupported(key)) {
                throw new IllegalArgumentException("check parameter [" + key.toUpperCase() + "] access mode failed!");
            }
            if (status.get() == 3 && !RtcParameters.runtimeSupported(key)) {
                throw new IllegalArgumentException("parameter [" + key.toUpperCase() + "] unsupported runtime!");
            }
            keyArray[index] = key;
            valueArray[index] = parameters.getObject(key);
            index++;
        }
        // Applied in the set's iteration order; keys that depend on others, such as role and multi
        // mode, take effect in whatever order the set yields them.
        for (int i = 0; i < size; i++) {
            applyParameter(keyArray[i], valueArray[i]);
        }
    }

    @Override
    public synchronized int setPlayCapturedAudioVolume(float volume) {
        Trace.i(TAG, "set play capture audio volume:" + volume);
        if (voiceEngine == null) {
            Trace.e(TAG, "set play capture audio volume error, voe is null!");
            return -501;
        }
        FeatureMonitor.record(FeatureMonitor.PLAY_CAPTURED_AUDIO_VOLUME);
        // Clamped to [0, 1] before reaching the voice engine.
        return voiceEngine.setPlayCapturedAudioVolume(Math.max(Math.min(volume, 1.0F), 0.0F));
    }

    @Override
    public synchronized int setRole(int role) {
        Trace.i(TAG, "setRole: " + role);
        FeatureMonitor.record(FeatureMonitor.SET_ROLE);
        if (!multiMode) {
            Trace.i(TAG, "role only supported multi mode");
            return -2;
        }
        if (role == this.role) {
            return 0;
        }
        this.role = role;
        if (connected.get()) {
            if (mediaEngine != null) {
                mediaEngine.setAudience(role == 1);
            }
            if (this.role == 1) {
                stopAVRecording(0L);
                stopAudioRecording();
                stopAudioMixing();
                stopVideoSend();
                stopVideoPreview();
                stopVoiceSend();
            } else {
                if (!startVoiceSend()) {
                    postEvent(mainHandler, new EventTask(eventHandler) {
                        @Override
                        void dispatch(IRtcEventHandler handler) {
                            handler.onDeviceEvent(3002, "start voice send error");
                        }
                    });
                }
                startVideoPreview();
                startVideoSend();
            }
        }
        // Runs even when not connected, but returns early unless running.
        updateAutoPublishStatus();
        return 0;
    }

    @Override
    public synchronized int setSpeakerphoneOn(boolean on) {
        // On selects route 0 and device 0; off selects route 2 and device -1.
        int route = on ? 0 : 2;
        audioDevice.setAudioRoute(route);
        selectAudioDevice(on ? 0 : -1);
        FeatureMonitor.record(FeatureMonitor.SPEAKERPHONE);
        ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.SPEAKERPHONE, on));
        return 0;
    }

    @Override
    public int setVideoQualityStrategy(int strategy) {
        Trace.i(TAG, "setVideoQualityStrategy :" + strategy);
        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_QUALITY_STRATEGY, strategy);
        // Only a changed strategy is pushed to the session engine.
        if (qualityStrategy == strategy) {
            return 0;
        }
        qualityStrategy = strategy;
        updateEngineParams();
        return 0;
    }

    @Override
    public synchronized int setupLocalVideoRenderer(IVideoRender render, int renderMode, boolean mirror) {
        Trace.i(TAG, "setupLocalVideoRenderer:" + (render == null ? "null" : Integer.toHexString(render.hashCode()))
                + ",render mode:" + renderMode + ", mirror:" + mirror);
        if (!videoEnabled) {
            Trace.i(TAG, "setup local video renderer error: video is not enabled!");
            return -1;
        }
        if (render != null && render.isAttachedToSession() && rtcConfig != null
                && render.getAttachedSession() != rtcConfig.userId) {
            throw new RuntimeException("the canvas already attached a user, reused need detach.");
        }
        return videoEngine.setupLocalRenderer(render, renderMode, mirror) ? 0 : -1;
    }

    @Override
    public synchronized int setupRemoteVideoRenderer(IVideoRender render, long uid, int renderMode, boolean mirror) {
        Checker.checkArgument(uid != 0L, "uid can not be 0.");
        Trace.i(TAG, "setupRemoteVideoRenderer:" + (render == null ? "null" : Integer.toHexString(render.hashCode()))
                + ", uid:" + uid + ",render mode:" + renderMode + ", mirror:" + mirror);
        if (!videoEnabled) {
            Trace.i(TAG, "setup remote video renderer error: video is not enabled!");
            return -1;
        }
        if (render != null && render.isAttachedToSession() && render.getAttachedSession() != uid) {
            throw new RuntimeException("the canvas already attached a user, reused need detach.");
        }
        return !videoEngine.setupRemoteRenderer(render, uid, renderMode, mirror) ? -1 : 0;
    }

    @Override
    public synchronized int setupVideoCapturer(IVideoCapturer capturer) {
        Trace.i(TAG, "setupVideoCapturer");
        return videoEngine.setupCapturer(capturer);
    }

    @Override
    public synchronized int startAVRecording(long uid) {
        FeatureMonitor.record(FeatureMonitor.START_AV_RECORDING);
        int result = -1;
        long recordUid;
        if (uid == rtcConfig.userId) {
            recordUid = 0L;
        } else {
            recordUid = uid;
        }
        if (recorder != null && startLocalRecord() && recorder.startAVRecording(recordUid)) {
            if (recordUid != 0L) {
                requestRemoteKeyFrame(recordUid);
            } else {
                videoEngine.setLocalRecording(true);
                if (videoEngine != null) {
                    videoEngine.forceKeyFrame();
                }
            }
            if (GlobalState.trackLocalRecording && (uid == 0L || uid == rtcConfig.userId)) {
                GlobalState.localRecording = true;
            }
            if (GlobalState.trackRemoteRecording && uid != 0L && uid != rtcConfig.userId) {
                GlobalState.remoteRecording = true;
            }
            result = 0;
        }
        return result;
    }

    @Override
    public synchronized int startAudioMixing(String path, boolean loop, boolean replace, int cycle, float volume) {
        FeatureMonitor.record(FeatureMonitor.START_AUDIO_MIXING);
        if (isAudience()) {
            Trace.i(TAG, "audience unsupported startAudioMixing");
            return -700;
        }
        if (voiceEngine == null) {
            Trace.e(TAG, "start audio mixing error, voe is null!");
            return -501;
        }
        if (StringUtils.isEmpty(path)) {
            Trace.e(TAG, "start audio mixing error, file path is empty!");
            return -400;
        }
        if (volume < 0.0F) {
            volume = 0.0F;
        }
        float rounded = Math.round((volume > 1.0F ? 1.0F : volume) * 10.0F) / 10.0F;
        Trace.i(TAG, "start audio mixing (path:" + path + ",loop:" + loop + ",replace:" + replace + ",cycle:" + cycle
                + ",volume:" + rounded + ")");
        return voiceEngine.startAudioMixing(path, loop, replace, cycle, rounded);
    }

    @Override
    public synchronized int startAudioRecording() {
        FeatureMonitor.record(FeatureMonitor.START_AUDIO_RECORDING);
        // Initialises local recording on first use; -1 if there is no recorder, setup fails or the
        // recorder refuses.
        return (recorder != null && startLocalRecord() && recorder.startAudioRecording()) ? 0 : -1;
    }

    @Override
    public synchronized int startPlayCapturedAudio() {
        Trace.i(TAG, "start play capture audio");
        if (voiceEngine == null) {
            Trace.e(TAG, "start play capture audio error, voe is null!");
            return -501;
        }
        FeatureMonitor.record(FeatureMonitor.PLAY_CAPTURED_AUDIO);
        ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.PLAY_CAPTURED_AUDIO, true));
        return voiceEngine.startPlayCapturedAudio();
    }

    @Override
    public synchronized int startVideoPreview() {
        Trace.i(TAG, "start video preview");
        FeatureMonitor.record(FeatureMonitor.START_VIDEO_PREVIEW);
        if (!videoEnabled) {
            Trace.e(TAG, "start video preview error: video is not enable!!");
            return -500;
        }
        if (!videoEngine.hasExternalCapturer()) {
            if (!PermissionUtils.hasCameraPermission(GlobalState.context)) {
                Trace.e(TAG, "no camera permission!");
                return -700;
            }
            if (videoEngine.getCameraCount() <= 0) {
                Trace.e(TAG, "no video capture device");
                return -700;
            }
        }
        VideoFormat format;
        if (connected.get()) {
            format = VideoResolution.getFormat(videoEncodeRes);
        } else {
            format = VideoResolution.getFormat(VideoSettings.limitResolution(GlobalState.liteMode ? videoQuality
                    : VideoSettings.capQuality(videoQuality, 4),
                    VideoSettings.getDefaultEncodeResolution(GlobalState.context, multiMode)));
        }
        videoEngine.startCapture(format.width, format.height, videoFrameRate);
        videoEngine.startRender(0L);
        return 0;
    }

    @Override
    public synchronized int stopAVRecording(long uid) {
        boolean stopped = recorder != null && recorder.stopAVRecording(uid == rtcConfig.userId ? 0L : uid);
        if (GlobalState.trackLocalRecording && (uid == 0L || uid == rtcConfig.userId)) {
            GlobalState.localRecording = false;
        }
        if (GlobalState.trackRemoteRecording && uid != 0L && uid != rtcConfig.userId) {
            GlobalState.remoteRecording = false;
        }
        if (uid == 0L || uid == rtcConfig.userId) {
            videoEngine.setLocalRecording(false);
        }
        return !stopped ? -1 : 0;
    }

    @Override
    public synchronized int stopAudioMixing() {
        if (isAudience()) {
            Trace.i(TAG, "audience unsupported stopAudioMixing");
            return -700;
        }
        if (voiceEngine == null) {
            Trace.e(TAG, "stop audio mixing error, voe is null!");
            return -501;
        }
        Trace.i(TAG, "stop audio mixing");
        return voiceEngine.stopAudioMixing();
    }

    @Override
    public synchronized int stopAudioRecording() {
        return (recorder != null && recorder.stopAudioRecording()) ? 0 : -1;
    }

    @Override
    public int stopPlayAudioEffect(int id) {
        if (isAudience()) {
            Trace.i(TAG, "audience unsupported stopPlayAudioEffect");
            return -700;
        }
        Trace.i(TAG, "stop audio effect  , id = " + id);
        return voiceEngine.stopAudioEffect(id);
    }

    @Override
    public synchronized int stopPlayCapturedAudio() {
        Trace.i(TAG, "stop play capture audio");
        if (voiceEngine == null) {
            Trace.e(TAG, "stop play capture audio error, voe is null!");
            return -501;
        }
        ApiEventReporter.getInstance().add(new ApiEvent(ApiEventReporter.PLAY_CAPTURED_AUDIO, false));
        return voiceEngine.stopPlayCapturedAudio();
    }

    @Override
    public synchronized int stopVideoPreview() {
        Trace.i(TAG, "stop video preview");
        videoEngine.stopRender(0L);
        videoEngine.stopCapture();
        return 0;
    }

    @Override
    public int subscribeActiveAudio() {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 3) {
            Trace.e(TAG, -300000L, "subscribe active audio but not running \uff0c status = " + status.get());
            return -1;
        }
        int result = checkSubscribeState();
        if (result == 0) {
            result = subscribeActiveAudioInternal();
        }
        Trace.i(TAG, -300000L, "subscribe active audio  \uff0c result = " + result);
        return result;
    }

    @Override
    public int subscribeVideo(long uid) {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 3) {
            Trace.e(TAG, -300000L,
                    "subscribe video but not running \uff0c status = " + status.get() + " , uid = " + uid);
            return -1;
        }
        int result = checkSubscribeState();
        if (result == 0) {
            result = subscribeVideoInternal(uid);
        }
        Trace.i(TAG, -300000L, "subscribe video , uid = " + uid + " result = " + result);
        return result;
    }

    @Override
    public synchronized int takeSnapshot(long uid) {
        FeatureMonitor.record(FeatureMonitor.TAKE_SNAPSHOT);
        Trace.i(TAG, "takeSnapshot: " + uid);
        return videoEngine.takeSnapshot(uid) ? 0 : -1;
    }

    @Override
    public int unpublishVideo() {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 3) {
            Trace.e(TAG, -300000L, "un publish video but not running \uff0c status = " + status.get());
            return -1;
        }
        int result = checkPublishState();
        if (result == 0) {
            result = unpublishVideoInternal();
        }
        Trace.i(TAG, -300000L, "un publish video  \uff0c result = " + result);
        return result;
    }

    @Override
    public int unsubscribeActiveAudio() {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 3) {
            Trace.e(TAG, -300000L, "un subscribe active audio but not running \uff0c status = " + status.get());
            return -1;
        }
        int result = checkSubscribeState();
        if (result == 0) {
            result = unsubscribeActiveAudioInternal();
        }
        Trace.i(TAG, -300000L, "un subscribe active audio  \uff0c result = " + result);
        return result;
    }

    @Override
    public int unsubscribeVideo(long uid) {
        if (!multiMode) {
            return -600;
        }
        if (status.get() != 3) {
            Trace.e(TAG, -300000L,
                    "un subscribe video but not running \uff0c status = " + status.get() + " , uid = " + uid);
            return -1;
        }
        int result = checkSubscribeState();
        if (result == 0) {
            result = unsubscribeVideoInternal(uid);
        }
        Trace.i(TAG, -300000L, "un  subscribe video , uid = " + uid + " result = " + result);
        return result;
    }

    @Override
    public synchronized int updateSharedEGLContext(EGLContext sharedContext) {
        if (videoEngine == null) {
            Trace.e(TAG, "updateSharedEGL10Context error, vie is null");
            return -1;
        }
        Trace.i(TAG, "" + sharedContext);
        return videoEngine.updateSharedEglContext(sharedContext) ? 0 : -2;
    }

    private boolean isHighQualityMode() {
        // High-quality mode needs the audio flag and channel profile 1 together.
        return audioHighQuality && channelProfile == 1;
    }

    private void stopVoiceSend() {
        Checker.verify(voiceEngine.stopVoiceSend(), TAG, "");
    }

    private void startVideoSend() {
        // Needs video enabled and a connection. The local UserInfo put into remoteClients by
        // onConnectedInternal supplies the protocol level. The encode index is lowered by quality
        // and limiter and stored back, so repeated calls never raise it. Sending starts or stays
        // stopped according to localVideoMuted.
        Trace.i(TAG, "startVideoSend");
        if (!videoEnabled) {
            Trace.e(TAG, "video unsupported\uff01");
            return;
        }
        if (!connected.get()) {
            return;
        }
        int protocolLevel = mapVideoProtocolLevel(remoteClients.get(Long.valueOf(rtcConfig.userId)).protocolVersion);
        Trace.i(TAG, "local video protocol ver -> " + protocolLevel);
        videoEngine.setProtocolLevel(rtcConfig.userId, protocolLevel);
        videoEngine.setCropRatio(fixedCropRatio);
        videoEngine.setCodec(rtcConfig.userId, videoCodec, videoFlag, false);
        int currentRes = videoEncodeRes;
        VideoFormat format = VideoResolution.getFormat(videoEncodeRes = resolutionLimiter.limit(Math.min(currentRes,
                VideoSettings.limitResolution(videoQuality, currentRes))));
        videoEngine.setSendFormat(format.width, format.height, videoFrameRate);
        if (localVideoMuted) {
            videoEngine.stopSend();
        } else {
            videoEngine.startSend();
        }
    }

    private boolean stopVideoSend() {
        Trace.i(TAG, "stopVideoSend");
        videoEngine.stopSend();
        Trace.i(TAG, "stopVideoSend done");
        return true;
    }

    private void loadLibrary() throws Error {
        // A native library whose build version differs from the Java side throws an Error before
        // any engine is created.
        LibraryLoader.load("");
        checkNativeVersion();
    }

    private void checkNativeVersion() throws Error {
        if (IRtcEngine.versionCode() != NativeVersion.nativeBuildVersionCode()) {
            throw new Error("native lib version wrong!!!");
        }
        Log.d(TAG, "check nrtc_sdk.so ok");
    }

    private void initTrace() {
        Trace.init();
        // Native trace filter 1 only for internal users on a debuggable app or in debug mode,
        // otherwise 3; buildEngineConfig picks the native trace level by the same rule.
        Trace.nativeSetTraceFilter(!EnvironmentUtils.isDebuggable(GlobalState.context)
                && !EnvironmentUtils.isDebugMode() || !EnvironmentUtils.isInternalUser(GlobalState.context) ? 3 : 1);
        if (!StringUtils.isEmpty(logDir)) {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Trace.nativeSetTraceFile(new File(logDir, "nrtc_sdk.log").getAbsolutePath(), false);
        }
    }

    /**
     * Session engine and voice engine failures abort construction with a RuntimeException; a video
     * engine create failure is only logged through Checker.verify.
     */
    private void createEngines() throws RuntimeException {
        mediaEngine = new NEMediaEngine(this);
        voiceEngine = new VoiceEngine(GlobalState.context, this, this, getAudioDumpDir(logDir));
        this.videoEngine = new VideoEngine(GlobalState.context, this, this);
        recorder = RecorderFactory.create();
        if (!Checker.verify(mediaEngine.init(), TAG, "")) {
            throw new RuntimeException("net engine init error");
        }
        ResourceMonitor.getInstance().start();
        if (!Checker.verify(voiceEngine.create(), TAG, "")) {
            throw new RuntimeException("voe create error");
        }
        VideoEngine engine = this.videoEngine;
        if (engine != null) {
            Checker.verify(engine.create(), TAG, "");
        }
    }

    private void initAudioEffectLoader() {
        audioEffectLoader = AudioEffectLoader.create(this);
        voiceEngine.setAudioEffectLoader(audioEffectLoader);
    }

    /**
     * Turns a rotation index into degrees (0 to 0, 1 to 270, 2 to 180, 3 to 90), adds the fixed
     * offset and wraps at 360; e.g. 270 plus a 90-degree offset gives 0. The video engine is only
     * updated when the result changes.
     */
    private void updateOrientation(int rotation) {
        int degrees = 0;
        if (rotation != 0) {
            if (rotation != 1) {
                if (rotation != 2) {
                    if (rotation == 3) {
                        degrees = 90;
                    }
                } else {
                    degrees = 180;
                }
            } else {
                degrees = 270;
            }
        }
        int newOrientation = (degrees + RotationUtils.toDegrees(rotationFixedOffset)) % 360;
        if (newOrientation != orientation) {
            orientation = newOrientation;
            Trace.i(TAG, "orientationChanged -> " + orientation);
            VideoEngine engine = this.videoEngine;
            if (engine != null) {
                engine.setOrientation(orientation);
            }
        }
    }

    /**
     * Software unless hardware decoding is supported; then forced hardware reports hardware, and
     * enabled-but-not-forced reports auto.
     */
    private String getVideoDecoderMode() {
        boolean supported = VideoSettings.isHwDecoderSupported();
        String mode = "media_codec_software";
        if (supported) {
            if (VideoSettings.isHwDecoderForced()) {
                mode = "media_codec_hardware";
            } else if (VideoSettings.isHwDecoderEnabled()) {
                mode = "media_codec_auto";
            }
        }
        return mode;
    }

    /**
     * Three outcomes: disabled, SDK implementation preferred, or platform implementation
     * preferred; the NS and AGC getters below follow the same rule.
     */
    private String getAecMode() {
        return AudioSettings.isAecEnabled()
                ? !AudioSettings.isAecSdkPriority() ? "audio_effect_mode_platform_builtin_priority"
                : "audio_effect_mode_sdk_builtin_priority" : "audio_effect_mode_disable";
    }

    private String getNsMode() {
        return AudioSettings.isNsEnabled()
                ? !AudioSettings.isNsSdkPriority() ? "audio_effect_mode_platform_builtin_priority"
                : "audio_effect_mode_sdk_builtin_priority" : "audio_effect_mode_disable";
    }

    private String getAgcMode() {
        return AudioSettings.isAgcEnabled()
                ? !AudioSettings.isAgcSdkPriority() ? "audio_effect_mode_platform_builtin_priority"
                : "audio_effect_mode_sdk_builtin_priority" : "audio_effect_mode_disable";
    }

    /**
     * Runs on every join. Encode and decode indexes start from device defaults, the encode index
     * is capped by the user's quality, the decode index is raised to at least the encode index,
     * and both then pass through the limiter.
     */
    private void initCodecs() {
        defaultAudioCodec = AudioSettings.getDefaultCodec(multiMode);
        defaultVideoCodec = VideoSettings.getDefaultCodec(multiMode);
        Trace.i(TAG, "default audio codec=" + defaultAudioCodec + ", video codec=" + defaultVideoCodec);
        videoEncodeRes = VideoSettings.getDefaultEncodeResolution(GlobalState.context, multiMode);
        videoDecodeRes = VideoSettings.getDefaultDecodeResolution(multiMode);
        Trace.i(TAG, "default video encode res=" + videoEncodeRes + ", video decode res=" + videoDecodeRes);
        int encodeRes = videoEncodeRes = VideoSettings.limitResolution(videoQuality, videoEncodeRes);
        videoDecodeRes = Math.max(videoDecodeRes, encodeRes);
        Trace.i(TAG, "user setting video encode res=" + videoEncodeRes + ", video decode res=" + videoDecodeRes);
        videoEncodeRes = resolutionLimiter.limit(videoEncodeRes);
        videoDecodeRes = resolutionLimiter.limit(videoDecodeRes);
        Trace.i(TAG, "privilege video encode res=" + videoEncodeRes + ", video decode res=" + videoDecodeRes);
        videoFlag = false;
    }

    /**
     * Before any join there is no rtcConfig to tell the local user apart, so every known user's
     * render is stopped.
     */
    private void stopRemoteVideoRenderers() {
        if (rtcConfig == null) {
            stopVideoRendering(-1L);
            return;
        }
        for (UserInfo client : remoteClients.values()) {
            long uid = client.uid;
            if (uid == rtcConfig.userId) {
                continue;
            }
            videoEngine.stopRender(uid);
        }
    }

    private boolean startJoin() {
        // Sends a login only if no login or relogin is already in flight, then pushes QoS and
        // bitrate settings. Audio bitrate bounds in kbps: 64/32 in high-quality mode, 48/32 with
        // only high quality on, else 20/8. The return says whether a login is pending.
        if (needLogin()) {
            loginPending.set(mediaEngine.login(buildEngineConfig()));
        }
        updateEngineSettings();
        if (mediaEngine != null) {
            int streamMaxKbps = 20;
            int streamMinKbps = 8;
            if (isHighQualityMode()) {
                streamMaxKbps = 64;
                streamMinKbps = 32;
            } else if (audioHighQuality) {
                streamMaxKbps = 48;
                streamMinKbps = 32;
            }
            mediaEngine.setBitrateConfig(streamMaxKbps, streamMinKbps, 500, 300);
        }
        return loginPending.get();
    }

    private boolean needLogin() {
        return !loginPending.get() && !reloginPending.get();
    }

    /**
     * Only while running. If a login or relogin is already in flight, the request is remembered in
     * reloginFlag and onConnectedServer retries it after a 101 result. Returns whether a relogin
     * is pending.
     */
    private boolean reLogin() {
        if (status.get() == 3) {
            if (needLogin()) {
                int count = reloginCount.incrementAndGet();
                reloginFlag.set(false);
                reloginPending.set(mediaEngine.relogin());
                Trace.i(TAG, "try relogin, count=" + count);
            } else {
                reloginFlag.set(true);
            }
        }
        return reloginPending.get();
    }

    /**
     * A CompatConfig proxy replaces the config's list; otherwise non-empty entries are joined with
     * commas. TURN groups are joined with '#' and addresses inside a group with ',', e.g. [[a, b],
     * [c]] gives "a,b#c". A CompatConfig TURN entry overwrites rtcConfig.turn with a single group.
     */
    private NEMediaEngineConfig buildEngineConfig() {
        String proxy;
        if (CompatConfig.contains(CompatKeys.PROXY)) {
            proxy = (String) CompatConfig.get(CompatKeys.PROXY);
        } else {
            StringBuilder proxyServer = new StringBuilder();
            List<String> proxyList = rtcConfig.proxy;
            if (proxyList != null) {
                for (String item : proxyList) {
                    if (!StringUtils.isEmpty(item)) {
                        if (proxyServer.length() > 0) {
                            proxyServer.append(",");
                        }
                        proxyServer.append(item);
                    }
                }
            }
            proxy = proxyServer.toString();
        }
        if (CompatConfig.contains(CompatKeys.TURN)) {
            List<List<String>> turnList = new ArrayList<>();
            List item = new ArrayList<>();
            item.add(CompatConfig.get(CompatKeys.TURN));
            turnList.add(item);
            rtcConfig.turn = turnList;
        }
        StringBuilder turnServer = new StringBuilder();
        for (List<String> group : rtcConfig.turn) {
            if (turnServer.length() > 0) {
                turnServer.append("#");
            }
            StringBuilder groupServer = new StringBuilder();
            for (String address : group) {
                if (!StringUtils.isEmpty(address)) {
                    if (groupServer.length() > 0) {
                        groupServer.append(",");
                    }
                    groupServer.append(address);
                }
            }
            turnServer.append(groupServer.toString());
        }
        String operator = NetworkUtils.getOperator(GlobalState.context);
        // E.g. an operator code of "46001" leaves "01", parsed as 1; any other code, or
        // non-digits, leaves 0.
        int mnc = 0;
        // a mobile network code is read only from operators with the 460 country code
        if (StringUtils.isNotEmpty(operator) && operator.startsWith("460")) {
            String mncStr = operator.substring(3);
            if (StringUtils.isDigits(mncStr)) {
                mnc = Integer.parseInt(mncStr);
            }
        }
        NEMediaEngineConfig config = new NEMediaEngineConfig();
        config.setUserType(rtcConfig.userType);
        config.setAppKeyChannel(rtcConfig.appKeyChannel);
        config.setProxy(StringUtils.isEmpty(proxy) ? null : proxy);
        config.setTurn(turnServer.toString());
        config.setProxyEnabled(!StringUtils.isEmpty(proxy));
        config.setUserId(rtcConfig.userId);
        config.setChannelId(rtcConfig.channel);
        config.setP2p(rtcConfig.p2p);
        config.setDTunnel(rtcConfig.dTunnel);
        if (rtcConfig.networkProxy != null) {
            ClientSocks5Info info = new ClientSocks5Info();
            info.setScheme(rtcConfig.networkProxy.scheme);
            info.setUserName(rtcConfig.networkProxy.userName);
            info.setPassword(rtcConfig.networkProxy.userPassword);
            info.setAddress(rtcConfig.networkProxy.host + ":" + rtcConfig.networkProxy.port);
            config.setSocks5Enabled(true);
            config.setSocks5Info(info);
        }
        config.setLogDir(StringUtils.isEmpty(logDir) ? "" : logDir);
        config.setEngineName("nrtc_engine");
        // The inverse of the rule in initTrace: level 1 only for internal users on a debuggable
        // app or in debug mode.
        config.setTraceLevel((EnvironmentUtils.isDebuggable(GlobalState.context) || EnvironmentUtils.isDebugMode())
                && EnvironmentUtils.isInternalUser(GlobalState.context) ? 1 : 3);
        config.setVideoCodec(defaultVideoCodec);
        config.setVideoDecodeResolution(this.videoDecodeRes);
        config.setAudioCodec(defaultAudioCodec);
        config.setVideoEnabled(videoEnabled);
        config.setAudience(isAudience());
        config.setEncryptToken(new String(rtcConfig.encryptToken));
        config.setEncryptType(rtcConfig.encrypt_type);
        config.setNetworkType(NetworkUtils.getNetworkType(GlobalState.context));
        config.setMnc(mnc);
        config.setPlatformType(GlobalState.platformType);
        // Screen resolution is only sent when the SDK version code is at least 1011.
        if (IRtcEngine.versionCode() >= 1011) {
            config.setScreenResolution(getDisplayResolution());
        }
        config.setServerAudioRecord(serverAudioRecord);
        config.setServerVideoRecord(serverVideoRecord);
        config.setServerRecordMode(serverRecordMode);
        config.setServerRecordSpeaker(serverRecordSpeaker);
        config.setMultiMode(multiMode);
        config.setLiveUrlEnabled(!StringUtils.isEmpty(liveUrl));
        config.setLiveMode(multiMode && liveMode);
        config.setLiveUrl(liveUrl);
        RtcLiveCompositingLayout layout = this.liveCompositingLayout;
        if (layout != null) {
            config.setLayoutMode(layout.mode);
            config.setLayoutExtraInfo(this.liveCompositingLayout.extraInfo);
        }
        config.setServerLiveRecord(liveRecord);
        config.setAudioHighQuality(audioHighQuality);
        config.setAudioJitterType(audioJitterType);
        config.setExperimentalEnabled(false);
        config.setTurn(turnServer.toString());
        config.setProxy(proxy);
        config.setQosGrayScale(qosGrayScaleType3 == 1);
        config.setLiteMode(GlobalState.liteMode);
        config.setLiteModeReport(GlobalState.liteMode);
        config.setQosMinJitter(CompatConfig.getInteger(CompatKeys.QOS_MIN_JITTER, Integer.valueOf(80)).intValue());
        config.setQosMaxJitter(CompatConfig.getInteger(CompatKeys.QOS_MAX_JITTER, Integer.valueOf(120)).intValue());
        config.setQosBaseOveruse(CompatConfig.getInteger(CompatKeys.QOS_BASE_OVERUSE, Integer.valueOf(400)).intValue());
        config.setQosIncreaseThreshold(
                CompatConfig.getInteger(CompatKeys.QOS_INCREASE_THRESHOLD, Integer.valueOf(1)).intValue());
        return config;
    }

    private boolean isLiveMode() {
        return isMultiMode() && liveMode;
    }

    private boolean isMultiMode() {
        return multiMode;
    }

    /**
     * Uses the real panel size on API 17 and later, the usable size before that; returns -1 when
     * no WindowManager is available.
     */
    private int getDisplayResolution() {
        WindowManager windowManager = (WindowManager) GlobalState.context.getSystemService("window");
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            if (VersionUtils.isJellyBeanMr1OrLater()) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            int width = point.x;
            int height = point.y;
            Trace.i(TAG, "Display id " + display.getDisplayId() + ":" + width + "" + height);
            return ScreenResolution.fromSize(width, height);
        }
        return -1;
    }

    private void stopAllVoicePlayout() {
        Trace.i(TAG, "stopAllVoicePlayout");
        VoiceEngine engine = this.voiceEngine;
        if (engine != null) {
            engine.stopAllPlayout();
        }
    }

    /**
     * Audio bitrate: 80 when the shared protocol version is 44, 60 in live mode with the front-end
     * AEC compat flag, else 0. The codec chosen on connect, the channel count and the quality
     * flags build the config, which also goes to the session engine. The stored mute is applied
     * before sending starts.
     */
    private boolean startVoiceSend() {
        Trace.i(TAG, "startVoiceSend");
        DeviceStateMonitor.getInstance().setAudioQuality(audioHighQuality, isHighQualityMode());
        int maxBitrate = isLiveMode() && CompatConfig.getBoolean(CompatKeys.AEC_FRONT_END, false) ? 60 : 0;
        int bitrate = protocolVersion == 44 ? 80 : maxBitrate;
        AudioCodecConfig config = AudioSettings.createConfig(audioCodec, bitrate,
                DeviceStateMonitor.getInstance().getAudioState().channelCount, audioHighQuality, isHighQualityMode(),
                true, true);
        voiceEngine.setAudioConfig(config);
        voiceEngine.muteLocalAudio(localAudioMuted);
        mediaEngine.setAudioCodec(config.codec);
        mediaEngine.setAudioSampleRate(config.sampleRate);
        mediaEngine.setAudioBitrate(config.bitrate);
        voiceSendMode.set(isHighQualityMode() ? 2 : 1);
        return Checker.verify(voiceEngine.startSend(voiceSendMode.get(), config), TAG, "");
    }

    /**
     * Remembers the device in CompatConfig and switches the voice engine before notifying the app.
     */
    private void handleAudioDeviceChanged(int device, int previous, Set<Integer> devices, boolean isMic) {
        CompatConfig.setAudioDevice(device);
        VoiceEngine engine = this.voiceEngine;
        if (engine != null) {
            engine.setAudioDevice(device, previous);
        }
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAudioDeviceChanged(device, devices, isMic);
            }
        });
    }

    /**
     * Run at each join so no user from the previous call is kept; the send mode returns to -1
     * until voice sending starts again.
     */
    private void clearUsers() {
        pendingPeople.clear();
        remoteClients.clear();
        lowEnergyClients.clear();
        voiceSendMode.set(-1);
    }

    /**
     * Defaults that hold until setParameters changes them. Role 1 makes a multi-mode user an
     * audience member, and both auto flags start on.
     */
    private void resetState() {
        serverAudioRecord = false;
        serverVideoRecord = false;
        serverRecordSpeaker = false;
        serverRecordMode = 0;
        audioCallProximity = true;
        videoRotateInRendering = true;
        videoQuality = 0;
        role = 1;
        multiMode = false;
        videoFpsReported = false;
        deviceDefaultRotation = 0;
        deviceFixedRotation = false;
        rotationFixedOffset = 0;
        liveMode = false;
        liveUrl = null;
        videoFrameRate = 15;
        liveCompositingLayout = null;
        audioHighQuality = false;
        localVideoMuted = false;
        localAudioMuted = false;
        liveRecord = false;
        captureOrientation = 0;
        fixedCropRatio = 0;
        maxVideoBitrate = -1;
        specialAudioCodec = -1;
        audioRecordMode = 4;
        autoPublishVideo = true;
        autoSubscribe = true;
    }

    /**
     * Audience status only exists in multi mode; in a one-to-one call nobody is audience whatever
     * the role value.
     */
    private boolean isAudience() {
        return multiMode && role == 1;
    }

    private int subscribeVideoInternal(long uid) {
        return mediaEngine.subscribeVideo(uid);
    }

    /**
     * Keeps the application context rather than the caller's context, so the global reference does
     * not hold an Activity.
     */
    private void initGlobalState(Context context, String appKey, boolean liteMode, int platformType) {
        GlobalState.context = context.getApplicationContext();
        GlobalState.appKey = appKey;
        GlobalState.gplEnabled = false;
        GlobalState.startTime = SystemClock.elapsedRealtime();
        GlobalState.channelProfile = channelProfile;
        GlobalState.liteMode = liteMode;
        GlobalState.platformType = platformType;
    }

    @SuppressLint("WakelockTimeout")
    private void updateWakeLock(boolean acquire) {
        Trace.i(TAG, (acquire ? "acquire" : "release") + " partial wake lock");
        if (acquire) {
            PowerManager powerManager = (PowerManager) GlobalState.context.getSystemService("power");
            if (wakeLock == null && powerManager != null) {
                (wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.netease.nrtc::wakeLock")).setReferenceCounted(false);
            }
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && !lock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            PowerManager.WakeLock lock = wakeLock;
            if (lock != null && lock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * -1 creates, receives and plays every remote channel, with a failure on one user logged and
     * skipped so the rest still start; the local uid is ignored.
     */
    private void startVoicePlayout(long uid) {
        Trace.i(TAG, "startVoicePlayout ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == -1L) {
                for (long remoteUid : this.remoteClients.keySet()) {
                    if (remoteUid != rtcConfig.userId) {
                        try {
                            voiceEngine.createChannel(remoteUid);
                            voiceEngine.startReceiving(remoteUid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                voiceEngine.startAllPlayout();
            } else {
                voiceEngine.createChannel(uid);
                voiceEngine.startReceiving(uid);
                voiceEngine.startPlayout(uid);
            }
        }
        Trace.i(TAG, "startVoicePlayout done");
    }

    private void stopVoicePlayout(long uid) {
        Trace.i(TAG, "stopVoicePlayout ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == -1L) {
                for (long remoteUid : remoteClients.keySet()) {
                    if (remoteUid == rtcConfig.userId) {
                        continue;
                    }
                    voiceEngine.stopPlayout(remoteUid);
                }
            } else {
                voiceEngine.stopPlayout(uid);
            }
        }
        Trace.i(TAG, "stopVoicePlayout done");
    }

    /**
     * -1 starts every known user with a protocol level from the lower of the two protocol
     * versions. Returns false only when asked for the local user; an unknown uid is skipped but
     * still returns true.
     */
    private boolean startVideoReceive(long uid) {
        Trace.i(TAG, "startVideoReceive ->" + uid);
        long localUid = rtcConfig.userId;
        boolean started = true;
        if (localUid != uid) {
            if (uid == -1L) {
                for (UserInfo client : remoteClients.values()) {
                    videoEngine.addReceiver(client.uid,
                            mapVideoProtocolLevel(Math.min(NEMediaEngine.getProtocolVersion(), client.protocolVersion)));
                    videoEngine.setCodec(client.uid, videoCodec, videoFlag, false);
                    videoEngine.setProtocolLevel(client.uid,
                            mapVideoProtocolLevel(Math.min(NEMediaEngine.getProtocolVersion(), client.protocolVersion)));
                    videoEngine.startReceive(client.uid);
                    videoEngine.startRender(client.uid);
                    mediaEngine.startVideoReceive(client.uid);
                }
            } else {
                UserInfo client = remoteClients.get(uid);
                if (client != null) {
                    videoEngine.addReceiver(client.uid,
                            mapVideoProtocolLevel(Math.min(NEMediaEngine.getProtocolVersion(), client.protocolVersion)));
                    videoEngine.setCodec(client.uid, videoCodec, videoFlag, false);
                    videoEngine.setProtocolLevel(client.uid,
                            mapVideoProtocolLevel(Math.min(NEMediaEngine.getProtocolVersion(), client.protocolVersion)));
                    videoEngine.startReceive(client.uid);
                    videoEngine.startRender(client.uid);
                    mediaEngine.startVideoReceive(client.uid);
                }
            }
        } else {
            started = false;
        }
        Trace.i(TAG, "startVideoReceive done");
        return started;
    }

    private void deleteVideoChannel(long uid) {
        Trace.i(TAG, "deleteVideoChannel ->" + uid);
        if (uid == -1L) {
            for (UserInfo client : remoteClients.values()) {
                videoEngine.deleteChannel(client.uid);
            }
        } else {
            videoEngine.deleteChannel(uid);
        }
        Trace.i(TAG, "deleteVideoChannel done");
    }

    @Override
    public int startAudioRecording(int mode) {
        this.audioRecordMode = mode;
        Recorder currentRecorder = recorder;
        if (currentRecorder != null) {
            currentRecorder.setAudioRecordMode(mode);
        }
        return startAudioRecording();
    }

    /**
     * The high-performance lock is only taken while Wi-Fi is obtaining an address or already
     * connected; otherwise it stays created but unheld.
     */
    private void updateWifiLock(boolean acquire) {
        Trace.i(TAG, (acquire ? "acquire" : "release") + " high performance wifi lock");
        if (acquire) {
            WifiManager wifiManager = (WifiManager) GlobalState.context.getSystemService("wifi");
            if (wifiManager != null) {
                (wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.netease.nrtc::wifiLock")).setReferenceCounted(false);
                if (!wifiLock.isHeld()) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        NetworkInfo.DetailedState state =
                                WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                        if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR
                                || state == NetworkInfo.DetailedState.CONNECTED) {
                            wifiLock.acquire();
                        }
                    }
                }
            }
        } else {
            WifiManager.WifiLock lock = wifiLock;
            if (lock != null && lock.isHeld()) {
                wifiLock.release();
                wifiLock = null;
            }
        }
    }

    /**
     * Each voice channel is removed from the statistics monitor before the engine deletes it; with
     * -1, a failure for one user is logged and the loop goes on.
     */
    private void deleteVoiceChannel(long uid) {
        Trace.i(TAG, "deleteVoiceChannel ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == -1L) {
                for (long remoteUid : remoteClients.keySet()) {
                    if (remoteUid != rtcConfig.userId) {
                        try {
                            if (statistics != null) {
                                statistics.removeAudioChannel(remoteUid);
                            }
                            voiceEngine.deleteChannel(remoteUid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                StatisticsMonitor monitor = statistics;
                if (monitor != null) {
                    monitor.removeAudioChannel(uid);
                }
                voiceEngine.deleteChannel(uid);
            }
        }
        Trace.i(TAG, "deleteVoiceChannel done");
    }

    @Override
    public synchronized int updateSharedEGLContext(android.opengl.EGLContext sharedContext) {
        if (videoEngine == null) {
            Trace.e(TAG, "updateSharedEGL14Context error, vie is null");
            return -1;
        }
        Trace.i(TAG, "" + sharedContext);
        return videoEngine.updateSharedEgl14Context(sharedContext) ? 0 : -2;
    }

    private void updateWakeAndWifiLocks(boolean enable) {
        // Without the WAKE_LOCK permission neither lock is touched.
        if (PermissionUtils.hasWakeLockPermission(GlobalState.context)) {
            updateWifiLock(enable);
            updateWakeLock(enable);
        }
    }

    /**
     * The session engine stops forwarding before the video engine stops receiving.
     */
    private void stopVideoReceive(long uid) {
        Trace.i(TAG, "stopVideoReceive(" + uid + ") start");
        if (uid == -1L) {
            for (UserInfo client : remoteClients.values()) {
                mediaEngine.stopVideoReceive(client.uid);
                videoEngine.stopReceive(client.uid);
            }
        } else {
            mediaEngine.stopVideoReceive(uid);
            videoEngine.stopReceive(uid);
        }
    }

    private String getVideoEncoderMode() {
        boolean supported = VideoSettings.isHwEncoderSupported();
        String mode = "media_codec_software";
        if (supported) {
            if (VideoSettings.isHwEncoderForced()) {
                mode = "media_codec_hardware";
            } else if (VideoSettings.isHwEncoderEnabled()) {
                mode = "media_codec_auto";
            }
        }
        return mode;
    }

    /**
     * Returns null for an empty directory; otherwise creates an "audio_dump" subdirectory when
     * missing and returns its path.
     */
    private String getAudioDumpDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File file = new File(dir, "audio_dump");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    // Key frame requests are throttled by a smoothed rtt, with at least 200 ms between two requests.
    private void requestKeyFrame(long uid) {
        // The delay follows the RTT down at once and rises slowly, e.g. a delay of 300 with an RTT
        // of 400 becomes 0.1*400 + 0.9*300 = 310, so the next key frame needs more than 310 ms.
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        int rtt = this.currentRtt;
        int delay = this.smoothedDelay;
        if (delay == -1) {
            this.smoothedDelay = rtt;
        } else if (rtt < delay) {
            this.smoothedDelay = rtt;
        } else {
            this.smoothedDelay = (int) (rtt * 0.1 + delay * 0.9);
        }
        // The first request only starts the clock, so no key frame is forced until a later request
        // finds enough time has passed.
        if (lastKeyFrameTime == 0L) {
            lastKeyFrameTime = SystemClock.elapsedRealtime();
        }
        if (SystemClock.elapsedRealtime() - lastKeyFrameTime > Math.max(this.smoothedDelay, 200)) {
            Trace.i(TAG, "#Drop #Process onRequestKeyFrame->" + uid + "" + this.smoothedDelay + "" + rtt);
            videoEngine.forceKeyFrame();
            lastKeyFrameTime = SystemClock.elapsedRealtime();
        }
    }

    private int unsubscribeVideoInternal(long uid) {
        return mediaEngine.unsubscribeVideo(uid);
    }

    private void applyParameter(String key, Object value) {
        // The live URL value is never logged, only whether it is set.
        if (!key.equals("key_session_live_url")) {
            Trace.i(TAG, "set parameter: [" + key.toUpperCase() + ", " + value + "]");
        } else {
            Trace.i(TAG, "set parameter: [" + key.toUpperCase() + ", "
                    + (StringUtils.isEmpty((String) value) ? "null" : "url") + "]");
        }
        // A null value leaves the current setting unchanged.
        if (value == null) {
            Trace.i(TAG, "ignore parameter: [" + key.toUpperCase() + "]");
            return;
        }
        switch (key) {
            // Updates the global hardware encoder switches; while running the encoder is rebuilt
            // so the new mode applies immediately.
            case "key_video_encoder_mode": {
                switch ((String) value) {
                    case "media_codec_auto":
                        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_ENCODER_MODE, 0);
                        VideoSettings.setHwEncoderForced(false);
                        VideoSettings.setHwEncoderEnabled(true);
                        break;
                    case "media_codec_software":
                        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_ENCODER_MODE, 1);
                        VideoSettings.setHwEncoderForced(false);
                        VideoSettings.setHwEncoderEnabled(false);
                        break;
                    case "media_codec_hardware":
                        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_ENCODER_MODE, 2);
                        VideoSettings.setHwEncoderForced(true);
                        VideoSettings.setHwEncoderEnabled(true);
                        break;
                    default:
                        break;
                }
                if (status.get() == 3) {
                    this.videoEngine.resetCodec(true);
                }
                break;
            }
            case "key_video_decoder_mode": {
                switch ((String) value) {
                    case "media_codec_auto":
                        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_DECODER_MODE, 0);
                        VideoSettings.setHwDecoderForced(false);
                        VideoSettings.setHwDecoderEnabled(true);
                        break;
                    case "media_codec_software":
                        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_DECODER_MODE, 1);
                        VideoSettings.setHwDecoderForced(false);
                        VideoSettings.setHwDecoderEnabled(false);
                        break;
                    case "media_codec_hardware":
                        FeatureMonitor.recordValue(FeatureMonitor.VIDEO_DECODER_MODE, 2);
                        VideoSettings.setHwDecoderForced(true);
                        VideoSettings.setHwDecoderEnabled(true);
                        break;
                    default:
                        break;
                }
                if (status.get() == 3) {
                    this.videoEngine.resetCodec(false);
                }
                break;
            }
            case "key_server_audio_record":
                // The assignment sits inside the if, so the flag is stored and usage is recorded
                // only when it is true.
                if (serverAudioRecord = (Boolean) value) {
                    FeatureMonitor.record(FeatureMonitor.SERVER_AUDIO_RECORD);
                }
                break;
            case "key_server_video_record":
                if (serverVideoRecord = (Boolean) value) {
                    FeatureMonitor.record(FeatureMonitor.SERVER_VIDEO_RECORD);
                }
                break;
            case "key_server_record_mode": {
                serverRecordMode = (Integer) value;
                FeatureMonitor.recordValue(FeatureMonitor.SERVER_RECORD_MODE, serverRecordMode);
                break;
            }
            case "key_server_record_speaker":
                serverRecordSpeaker = (Boolean) value;
                break;
            case "key_audio_call_proximity":
                audioCallProximity = (Boolean) value;
                break;
            case "key_video_quality": {
                // A changed quality republishes video if it was published, so the new resolution
                // reaches the session engine.
                int previousQuality = videoQuality;
                videoQuality = ((Integer) value).intValue();
                if (previousQuality != videoQuality) {
                    retryPublishVideo();
                }
                FeatureMonitor.recordValue(FeatureMonitor.VIDEO_QUALITY, mapVideoQualityLevel(videoQuality));
                break;
            }
            case "key_video_rotate_in_rending": {
                videoRotateInRendering = (Boolean) value;
                this.videoEngine.setRotateInRendering(videoRotateInRendering);
                if (videoRotateInRendering) {
                    FeatureMonitor.record(FeatureMonitor.ROTATE_IN_RENDERING);
                }
                break;
            }
            case "key_session_multi_mode_user_role": {
                // While not running only the stored role changes; while running setRole switches
                // the media paths as well.
                int newRole = (Integer) value;
                if (status.get() != 3) {
                    role = newRole;
                    break;
                }
                setRole(newRole);
                break;
            }
            case "key_session_multi_mode":
                multiMode = (Boolean) value;
                break;
            case "key_video_fps_reported":
                videoFpsReported = (Boolean) value;
                break;
            case "key_video_max_bitrate": {
                // Takes effect at once while running; otherwise it is sent during join through
                // updateEngineSettings.
                maxVideoBitrate = (Integer) value;
                if (status.get() == 3) {
                    updateVideoMaxBitrate();
                }
                FeatureMonitor.recordValue(FeatureMonitor.VIDEO_MAX_BITRATE, maxVideoBitrate);
                break;
            }
            case "key_audio_effect_acoustic_echo_canceler": {
                switch ((String) value) {
                    case "audio_effect_mode_disable":
                        FeatureMonitor.recordValue(FeatureMonitor.ECHO_CANCELER, 0);
                        AudioSettings.setAecEnabled(false);
                        break;
                    case "audio_effect_mode_platform_builtin_priority":
                        FeatureMonitor.recordValue(FeatureMonitor.ECHO_CANCELER, 2);
                        AudioSettings.setAecEnabled(true);
                        AudioSettings.setAecSdkPriority(false);
                        break;
                    case "audio_effect_mode_sdk_builtin_priority":
                        FeatureMonitor.recordValue(FeatureMonitor.ECHO_CANCELER, 1);
                        AudioSettings.setAecEnabled(true);
                        AudioSettings.setAecSdkPriority(true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case "key_audio_effect_noise_suppressor": {
                switch ((String) value) {
                    case "audio_effect_mode_disable":
                        FeatureMonitor.recordValue(FeatureMonitor.NOISE_SUPPRESSOR, 0);
                        AudioSettings.setNsEnabled(false);
                        break;
                    case "audio_effect_mode_platform_builtin_priority":
                        FeatureMonitor.recordValue(FeatureMonitor.NOISE_SUPPRESSOR, 2);
                        AudioSettings.setNsEnabled(true);
                        AudioSettings.setNsSdkPriority(false);
                        break;
                    case "audio_effect_mode_sdk_builtin_priority":
                        FeatureMonitor.recordValue(FeatureMonitor.NOISE_SUPPRESSOR, 1);
                        AudioSettings.setNsEnabled(true);
                        AudioSettings.setNsSdkPriority(true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case "key_audio_effect_automatic_gain_control": {
                switch ((String) value) {
                    case "audio_effect_mode_disable":
                        FeatureMonitor.recordValue(FeatureMonitor.AUTO_GAIN_CONTROL, 0);
                        AudioSettings.setAgcEnabled(false);
                        break;
                    case "audio_effect_mode_platform_builtin_priority":
                        FeatureMonitor.recordValue(FeatureMonitor.AUTO_GAIN_CONTROL, 2);
                        AudioSettings.setAgcEnabled(true);
                        AudioSettings.setAgcSdkPriority(false);
                        break;
                    case "audio_effect_mode_sdk_builtin_priority":
                        FeatureMonitor.recordValue(FeatureMonitor.AUTO_GAIN_CONTROL, 1);
                        AudioSettings.setAgcEnabled(true);
                        AudioSettings.setAgcSdkPriority(true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case "key_device_default_rotation": {
                // Pushes the rotation to the video engine at once; the fixed variant below also
                // sets deviceFixedRotation so enableVideo leaves the orientation listener off.
                int rotation = deviceDefaultRotation = (Integer) value;
                this.videoEngine.setOrientation(RotationUtils.toDegrees(rotation));
                break;
            }
            case "key_device_fixed_rotation": {
                int rotation = deviceDefaultRotation = (Integer) value;
                this.videoEngine.setOrientation(RotationUtils.toDegrees(rotation));
                deviceFixedRotation = true;
                break;
            }
            case "key_device_rotation_fixed_offset":
                rotationFixedOffset = (Integer) value;
                break;
            case "key_session_live_mode":
                liveMode = (Boolean) value;
                break;
            case "key_session_live_url":
                setLiveUrl((String) value);
                break;
            case "key_video_frame_rate": {
                // The send format is only changed when a capture format is already known; the
                // recorded bucket is fps / 5 + 1, e.g. 15 fps gives 4.
                videoFrameRate = (Integer) value;
                VideoFormat format = this.videoEngine.getCaptureFormat();
                if (format.isValid()) {
                    this.videoEngine.setSendFormat(format.width, format.height, videoFrameRate);
                }
                FeatureMonitor.recordValue(FeatureMonitor.VIDEO_FRAME_RATE, videoFrameRate / 5 + 1);
                break;
            }
            case "key_compatibility_config_server": {
                FeatureMonitor.record(FeatureMonitor.COMPAT_CONFIG);
                CompatConfig.loadFromServer(GlobalState.context, (String) value);
                break;
            }
            case "key_compatibility_config_local": {
                FeatureMonitor.record(FeatureMonitor.COMPAT_CONFIG);
                CompatConfig.loadLocal((String) value);
                break;
            }
            case "key_video_frame_filter":
                this.videoEngine.setFrameFilter(((Boolean) value).booleanValue());
                break;
            case "key_video_frame_filter_format":
                this.videoEngine.setFrameFilterFormat(((Integer) value).intValue());
                break;
            case "key_audio_frame_filter":
                voiceEngine.setAudioFrameFilter(((Boolean) value).booleanValue());
                break;
            case "key_audio_report_speaker":
                voiceEngine.setReportSpeaker(((Boolean) value).booleanValue());
                break;
            case "key_session_live_compositing_layout":
                liveCompositingLayout = (RtcLiveCompositingLayout) value;
                break;
            case "key_audio_high_quality": {
                audioHighQuality = (Boolean) value;
                FeatureMonitor.record(FeatureMonitor.AUDIO_HIGH_QUALITY);
                break;
            }
            case "key_server_live_record":
                liveRecord = (Boolean) value;
                break;
            case "key_video_capture_orientation": {
                int rotation = this.captureOrientation = (Integer) value;
                this.videoEngine.setCaptureOrientation(RotationUtils.toDegrees(rotation));
                // Indexes 0 and 2 record value 2, indexes 1 and 3 record value 1, and any other
                // index records nothing.
                if (rotation != 0 && rotation != 2) {
                    if (rotation != 3 && rotation != 1) {
                        break;
                    }
                    FeatureMonitor.recordValue(FeatureMonitor.CAPTURE_ORIENTATION, 1);
                    break;
                }
                FeatureMonitor.recordValue(FeatureMonitor.CAPTURE_ORIENTATION, 2);
                break;
            }
            case "key_video_fixed_crop_ratio": {
                fixedCropRatio = (Integer) value;
                this.videoEngine.setCropRatio(fixedCropRatio);
                FeatureMonitor.recordValue(FeatureMonitor.FIXED_CROP_RATIO, fixedCropRatio);
                break;
            }
            case "key_video_local_preview_mirror": {
                FeatureMonitor.record(FeatureMonitor.LOCAL_PREVIEW_MIRROR);
                this.videoEngine.setLocalPreviewMirror(((Boolean) value).booleanValue());
                break;
            }
            case "key_video_transport_mirror": {
                FeatureMonitor.record(FeatureMonitor.TRANSPORT_MIRROR);
                this.videoEngine.setTransportMirror(((Boolean) value).booleanValue());
                break;
            }
            case "key_audio_adjust_playback_signal_volume": {
                voiceEngine.adjustPlaybackSignalVolume(((Integer) value).intValue());
                break;
            }
            case "key_audio_adjust_captured_signal_volume": {
                voiceEngine.adjustCapturedSignalVolume(((Integer) value).intValue());
                break;
            }
            case "key_audio_effect_agc_config": {
                // Only non-null fields are applied, so a partial config changes just what it
                // names; a mode RtcAgcMode does not support is ignored.
                RtcAgcConfig config = (RtcAgcConfig) value;
                Integer mode = config.mode;
                if (mode != null && RtcAgcMode.isSupported(mode)) {
                    AudioSettings.setAgcMode(config.mode.intValue());
                }
                Boolean limiterEnabled = config.limiterEnabled;
                if (limiterEnabled != null) {
                    voiceEngine.setAgcLimiterEnabled(limiterEnabled.booleanValue());
                }
                Integer compressionGainDb = config.compressionGainDb;
                if (compressionGainDb != null) {
                    voiceEngine.setAgcCompressionGain(compressionGainDb.intValue());
                }
                Integer targetLevelDbfs = config.targetLevelDbfs;
                if (targetLevelDbfs != null) {
                    voiceEngine.setAgcTargetLevel(targetLevelDbfs.intValue());
                }
                break;
            }
            case "key_audio_effect_far_end_automatic_gain_control":
                // Far-end AGC is on only for the SDK-priority mode; any other value turns it off.
                AudioSettings.setFarEndAgcEnabled("audio_effect_mode_sdk_builtin_priority".equals(value));
                break;
            case "key_audio_effect_far_end_agc_config": {
                RtcAgcConfig config = (RtcAgcConfig) value;
                Integer mode = config.mode;
                if (mode != null && RtcAgcMode.isSupported(mode)) {
                    AudioSettings.setFarEndAgcMode(config.mode.intValue());
                }
                Boolean limiterEnabled = config.limiterEnabled;
                if (limiterEnabled != null) {
                    voiceEngine.setFarEndAgcLimiterEnabled(limiterEnabled.booleanValue());
                }
                Integer compressionGainDb = config.compressionGainDb;
                if (compressionGainDb != null) {
                    voiceEngine.setFarEndAgcCompressionGain(compressionGainDb.intValue());
                }
                Integer targetLevelDbfs = config.targetLevelDbfs;
                if (targetLevelDbfs != null) {
                    voiceEngine.setFarEndAgcTargetLevel(targetLevelDbfs.intValue());
                }
                break;
            }
            case "key_audio_external_capture": {
                voiceEngine.setExternalAudioSource(((Boolean) value).booleanValue());
                break;
            }
            case "key_sdk_feature_statistics":
                handleStatisticsFeature((Pair) value);
                break;
            case "key_sdk_enable_gpl":
                GlobalState.gplEnabled = (Boolean) value;
                break;
            case "key_audio_special_codec":
                specialAudioCodec = (Integer) value;
                break;
            case "key_audio_capture_default_sample_rate":
                AudioDeviceParameters.setCaptureSampleRate(((Integer) value).intValue());
                break;
            case "key_audio_playback_default_sample_rate":
                AudioDeviceParameters.setPlaybackSampleRate(((Integer) value).intValue());
                break;
            case "key_audio_process_dump_flag_debug": {
                voiceEngine.setDumpFlag(((Integer) value).intValue());
                break;
            }
            default:
                Trace.e(TAG, "set parameter [" + key.toUpperCase() + "] unsupported!");
                break;
        }
    }

    private void restorePublishState(LoginResInfo info) {
        // Runs only after a 200 login. Publishes if a broadcaster with video on had auto publish
        // or a previous publish, and subscribes active audio if auto subscribe is on or audio was
        // subscribed before. The calls are made inside the log message expression, so removing
        // that log line would also remove them.
        if (info != null && info.getCode() == 200L) {
            Trace.i(TAG, -300000L,
                    "after login , pub result = "
                    + (!isAudience() && videoEnabled && (autoPublishVideo || videoPublished) ? publishVideoInternal()
                    : -1001) + ", sub audio = "
                    + (autoSubscribe || audioSubscribed ? subscribeActiveAudioInternal() : -1001) + ""
                    + autoPublishVideo + ", auto sub = " + autoSubscribe + "" + videoPublished + ""
                    + audioSubscribed);
        }
    }

    /**
     * -1 stops receiving from every remote user, logging and skipping failures; the local uid is
     * ignored.
     */
    private void stopVoiceReceiving(long uid) {
        Trace.i(TAG, "stopVoiceReceiving ->" + uid);
        if (rtcConfig.userId != uid) {
            if (uid == -1L) {
                for (long remoteUid : remoteClients.keySet()) {
                    if (remoteUid != rtcConfig.userId) {
                        try {
                            voiceEngine.stopReceiving(remoteUid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                voiceEngine.stopReceiving(uid);
            }
        }
        Trace.i(TAG, "stopVoiceReceiving done");
    }

    private void handleProtocolIncompatible(int version) {
        Trace.i(TAG, "onProtocolIncompatible->" + version);
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onProtocolIncompatible(version);
            }
        });
    }

    private void reportJoin(LoginResInfo info) {
        // Uid and channel are only filled after a join has set rtcConfig; the login code always
        // comes from the result.
        JoinInfo joinInfo = new JoinInfo();
        if (rtcConfig != null) {
            joinInfo.setUid("" + rtcConfig.userId);
            joinInfo.setChannel("" + rtcConfig.channel);
        }
        joinInfo.setMultiMode(multiMode);
        joinInfo.setServerAudioRecord(serverAudioRecord);
        joinInfo.setServerVideoRecord(serverVideoRecord);
        joinInfo.setServerRecordMode(serverRecordMode);
        joinInfo.setServerRecordSpeaker(serverRecordSpeaker);
        NEMediaEngine engine = mediaEngine;
        joinInfo.setTurnIp((engine != null ? engine.getSessionInfo() : SessionInfo.obtain()).getTurnIp());
        joinInfo.setQosGrayScaleType(qosGrayScaleType3);
        joinInfo.setLoginCode((int) info.getCode());
        new JoinReport(GlobalState.context, joinInfo).report();
    }

    /**
     * Returns null for unknown keys, which makes getParameters drop them.
     */
    private Object getParameterValue(String key) {
        String mode = "";
        switch (key) {
            case "key_video_encoder_mode":
                if (status.get() == 3) {
                    if (!videoEngine.isHwEncoding()) {
                        mode = "";
                    }
                } else {
                    mode = getVideoEncoderMode();
                }
                return mode;
            case "key_video_decoder_mode":
                if (status.get() == 3) {
                    if (multiMode) {
                        mode = getVideoDecoderMode();
                    } else if (!videoEngine.isHwDecoding(findFirstRemoteUid())) {
                        mode = "";
                    }
                } else {
                    mode = getVideoDecoderMode();
                }
                return mode;
            case "key_video_supported_hw_encoder":
                return VideoSettings.isHwEncoderSupported();
            case "key_video_supported_hw_decoder":
                return VideoSettings.isHwDecoderSupported();
            case "key_audio_effect_acoustic_echo_canceler":
                return getAecMode();
            case "key_audio_effect_noise_suppressor":
                return getNsMode();
            case "key_audio_effect_automatic_gain_control":
                return getAgcMode();
            case "key_server_audio_record":
                return serverAudioRecord;
            case "key_server_video_record":
                return serverVideoRecord;
            case "key_server_record_speaker":
                return serverRecordSpeaker;
            case "key_server_record_mode":
                return serverRecordMode;
            case "key_audio_call_proximity":
                return audioCallProximity;
            case "key_video_quality": {
                VideoFormat format = videoEngine.getEncodeFormat();
                // While encoding, the quality is derived from the actual encode size, so it may
                // differ from the requested level.
                return videoEngine.isEncoding() ? VideoSettings.qualityFromSize(format.width, format.height)
                        : videoQuality;
            }
            case "key_video_rotate_in_rending":
                return videoRotateInRendering;
            case "key_session_multi_mode_user_role":
                return role;
            case "key_session_multi_mode":
                return multiMode;
            case "key_video_fps_reported":
                return videoFpsReported;
            case "key_device_default_rotation":
                return deviceDefaultRotation;
            case "key_device_fixed_rotation":
                // Reports 0 unless a fixed rotation was set.
                return deviceFixedRotation ? deviceDefaultRotation : 0;
            case "key_device_rotation_fixed_offset":
                return rotationFixedOffset;
            case "key_video_max_bitrate":
                return maxVideoBitrate;
            case "key_session_live_mode":
                return isLiveMode();
            case "key_session_live_url":
                return liveUrl;
            case "key_video_frame_rate": {
                VideoFormat format = videoEngine.getEncodeFormat();
                return videoEngine.isEncoding() ? format.frameRate : videoFrameRate;
            }
            case "key_video_frame_filter":
                return videoEngine.isFrameFilterEnabled();
            case "key_video_frame_filter_format":
                return videoEngine.getFrameFilterFormat();
            case "key_audio_frame_filter":
                return voiceEngine.isAudioFrameFilterEnabled();
            case "key_audio_report_speaker":
                return voiceEngine.isReportSpeakerEnabled();
            case "key_session_live_compositing_layout":
                return liveCompositingLayout;
            case "key_audio_high_quality":
                return audioHighQuality;
            case "key_server_live_record":
                return liveRecord;
            case "key_video_capture_orientation":
                return captureOrientation;
            case "key_video_fixed_crop_ratio":
                return fixedCropRatio;
            case "key_video_local_preview_mirror":
                return videoEngine.isLocalPreviewMirror();
            case "key_video_transport_mirror":
                return videoEngine.isTransportMirror();
            case "key_audio_external_capture":
                return voiceEngine.isExternalAudioSource();
            case "key_sdk_enable_gpl":
                return GlobalState.gplEnabled;
            case "key_audio_special_codec":
                return specialAudioCodec;
            case "key_audio_capture_default_sample_rate":
                return AudioDeviceParameters.getCaptureSampleRate();
            case "key_audio_playback_default_sample_rate":
                return AudioDeviceParameters.getPlaybackSampleRate();
            default:
                Trace.e(TAG, "get parameter [" + key.toUpperCase() + "] unsupported!");
                return null;
        }
    }

    private void stopVideoRendering(long uid) {
        Trace.i(TAG, "stopVideoRending(" + uid + ") start");
        if (uid == -1L) {
            for (UserInfo client : remoteClients.values()) {
                videoEngine.stopRender(client.uid);
            }
        } else {
            videoEngine.stopRender(uid);
        }
        Trace.i(TAG, "stopVideoRending(" + uid + ") done");
    }

    @Override
    public boolean addAudioReceiver(long uid) {
        // In multi mode an audience member's receiver is created in audience mode.
        return voiceEngine.addReceiver(uid, multiMode && role == 1);
    }

    private synchronized void onConnectedInternal(ConnectInfo info) {
        // Runs the setup only on the first connection of a session; later calls are only logged.
        // The local user goes into remoteClients so startVideoSend can read its protocol version.
        // The audio codec is chosen from both sides' lists, falling back to codec 4 if
        // unsupported. The encode resolution is capped by the peer's decode limit.
        Trace.i(TAG, "onConnected");
        Trace.i(TAG, info.toString());
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        if (connected.compareAndSet(false, true)) {
            protocolVersion = (int) Math.min(info.getMyProtocolVersion(), info.getRemoteProtocolVersion());
            Trace.i(TAG, "my protocol version -> " + info.getMyProtocolVersion());
            Trace.i(TAG, "remote protocol version -> " + info.getRemoteProtocolVersion());
            UserInfo local = new UserInfo();
            local.uid = rtcConfig.userId;
            local.protocolVersion = protocolVersion;
            remoteClients.put(rtcConfig.userId, local);
            if (statistics != null) {
                statistics.setLocalUser(rtcConfig.userId);
            }
            int preferredCodecs = AudioSettings.getSupportedCodecs(multiMode);
            if (specialAudioCodec != -1) {
                Trace.e(TAG, "has special audio codec = " + specialAudioCodec);
                preferredCodecs = specialAudioCodec;
            }
            audioCodec = selectAudioCodec((int) info.getAudioCodec(), preferredCodecs);
            if (!RtcAudioCodec.isSupported(audioCodec)) {
                Trace.e(TAG, "confirm audio codec not supported(" + audioCodec + ")");
                audioCodec = 4;
            }
            Trace.i(TAG, "audio codec for encoder = " + audioCodec);
            videoCodec = (int) info.getVideoCodec();
            Trace.i(TAG, "video codec index -> " + videoCodec);
            Trace.i(TAG, "video other decode resolution index -> " + info.getVideoDecodeResolution());
            int maxRes = maxVideoEncodeRes = (int) info.getVideoDecodeResolution();
            videoEncodeRes = Math.min(videoEncodeRes, maxRes);
            Trace.i(TAG, "video encode resolution max = " + maxVideoEncodeRes + ", current = " + videoEncodeRes);
            // Both sides need protocol 24 or newer for high-quality audio.
            if (protocolVersion < 24) {
                Trace.i(TAG, "disable audio high quality");
                audioHighQuality = false;
            }
            if (protocolVersion >= 39 && !multiMode) {
                Trace.i(TAG, "video use high profile!");
            }
            // onCallEstablished is delivered before the audio device starts and sending begins.
            postEventSync(mainHandler, new EventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler handler) {
                    Trace.i(TAG, "notify onCallEstablished");
                    handler.onCallEstablished();
                }
            });
            // Audio route 0 with video and 2 for audio-only calls; the proximity sensor is used
            // only for audio-only calls with proximity enabled.
            audioDevice.start(videoEnabled ? 0 : 2, audioCallProximity, this);
            audioDevice.setProximityEnabled(!videoEnabled && audioCallProximity);
            DeviceStateMonitor.getInstance().setPeerNetType(multiMode ? 0
                    : NetTypeConverter.fromNative(info.getNetType()));
            if (isAudience()) {
                Trace.i(TAG, "role is audience");
            } else {
                if (!startVoiceSend()) {
                    postEvent(mainHandler, new EventTask(eventHandler) {
                        @Override
                        void dispatch(IRtcEventHandler handler) {
                            handler.onDeviceEvent(3002, "start voice send error");
                        }
                    });
                }
                startVideoSend();
            }
            // Users who joined before the connection are replayed through onPeopleJoined, which
            // only queues work on the engine thread, so the list can be cleared right after.
            int size = pendingPeople.size();
            for (int i = 0; i < size; i++) {
                long uid = pendingPeople.keyAt(i);
                onPeopleJoined(uid, pendingPeople.get(uid));
            }
            pendingPeople.clear();
        } else {
            Trace.i(TAG, "reConnecting");
        }
    }

    private void setLiveUrl(String url) {
        // Stored for the next login; while running it also goes to the session engine at once.
        this.liveUrl = url;
        if (status.get() == 3) {
            mediaEngine.setLiveUrl(this.liveUrl);
        }
    }

    /**
     * In multi mode, code 1 triggers a relogin while reloginCount is below 2; the count is raised
     * here and again inside reLogin, so from 0 one disconnect uses two counts. Code 3 leaves the
     * channel. The app only hears of the disconnect when no relogin is pending.
     */
    private void handleServerDisconnected(int code) {
        Trace.i(TAG, "onDisconnectServer:" + code);
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        if (isMultiMode() && code == 1 && needLogin() && reloginCount.getAndIncrement() < 2) {
            Trace.i(TAG, "disconnect server, login again!");
            reLogin();
        }
        if (code == 3) {
            leaveChannel();
        }
        if (!reloginPending.get()) {
            postEvent(mainHandler, new EventTask(eventHandler) {
                @Override
                void dispatch(IRtcEventHandler handler) {
                    handler.onDisconnectServer(code);
                }
            });
        }
    }

    @Override
    public void resetRemoteStream(long uid) {
        // Runs on the main looper and checks the status when it runs, not when it is posted.
        ThreadUtils.post(mainHandler, () -> {
            if (status.get() == 3) {
                NEMediaEngine engine = mediaEngine;
                if (engine != null) {
                    engine.requestStreamReset(uid);
                }
            }
        });
    }

    // Scores each codec digit by its position in both lists and returns the best one, the smaller digit on a tie.
    private static int selectAudioCodec(int negotiated, int preferred) {
        String negotiatedCodecs = String.valueOf(negotiated);
        String preferredCodecs = String.valueOf(preferred);
        Map<Character, Integer> scores = new HashMap<>();
        int bestScore = 0;
        for (int i = 0; i < negotiatedCodecs.length(); i++) {
            scores.put(negotiatedCodecs.charAt(i), 255 - i);
        }
        for (int i = 0; i < preferredCodecs.length(); i++) {
            Character codec = preferredCodecs.charAt(i);
            Integer score = scores.get(codec);
            scores.put(codec, score == null ? 255 - i : score.intValue() + 255 - i);
        }
        int best = -1;
        for (Character codec : scores.keySet()) {
            int score = scores.get(codec);
            if (score > bestScore) {
                best = Integer.parseInt(Character.toString(codec.charValue()));
                bestScore = score;
            }
            if (score == bestScore) {
                int digit = Integer.parseInt(Character.toString(codec.charValue()));
                if (best > digit) {
                    best = digit;
                }
            }
        }
        return best;
    }

    private void onReLoginResult(LoginResInfo info) {
        Trace.i(TAG, "re login call back , result = " + (info == null ? "null" : info.getCode()));
        restorePublishState(info);
    }

    /**
     * Tears down voice and then video for the user, forgets it in every map and set, recalculates
     * the live frame rate and reports its statistics. Without a monitor a placeholder with
     * duration and freeze rate -1 is sent.
     */
    private synchronized void onUserLeave(long uid, int reason) {
        Trace.i(TAG, "onUserLeave->" + uid + " #" + reason);
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        stopVoicePlayout(uid);
        stopVoiceReceiving(uid);
        deleteVoiceChannel(uid);
        stopVideoRendering(uid);
        stopVideoReceive(uid);
        deleteVideoChannel(uid);
        remoteClients.remove(Long.valueOf(uid));
        lowEnergyClients.remove(Long.valueOf(uid));
        publishingVideoUids.remove(uid);
        subscribedVideoUids.remove(uid);
        adjustLiveFrameRate();
        Trace.i(TAG, "user remained->" + remoteClients.size());
        RtcStats stats;
        if (statistics != null) {
            stats = statistics.removeUser(uid);
        } else {
            stats = new RtcStats();
            stats.uid = uid;
            stats.duration = -1L;
            stats.freezeSessionRate = -1;
        }
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onUserLeave(uid, stats, reason);
            }
        });
    }

    private void onLiveEventInternal(int event) {
        Trace.i(TAG, "onLiveEvent:" + event);
        IRtcEventHandler handler = eventHandler;
        if (handler != null) {
            // Delivered directly on the calling thread instead of through the main looper.
            handler.onLiveEvent(event);
        }
    }

    @Override
    public void onFirstFrameRendered(long uid) {
        Trace.i(TAG, "onFirstFrameRendered->" + uid);
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onFirstVideoFrameRendered(uid);
            }
        });
    }

    /**
     * Frame dropping only applies while running and sending.
     */
    private void onVideoDropFrameInternal(int flag, int longTimeDrop) {
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        if (videoEngine.isSending()) {
            videoEngine.dropFrames(flag, longTimeDrop);
            Trace.i(TAG, "onVideoDropFrame->(flag=" + flag + ", long time drop=" + longTimeDrop + ")");
        }
    }

    @Override
    public void requestRemoteKeyFrame(long uid) {
        // Posted to the main looper; dropped if the engine has stopped by the time it runs.
        ThreadUtils.post(mainHandler, () -> {
            if (status.get() == 3) {
                NEMediaEngine engine = mediaEngine;
                if (engine != null) {
                    engine.requestKeyFrame(uid);
                }
            }
        });
    }

    /**
     * The compare-and-set calls tell a first-login result from a relogin result and clear the
     * pending flag. The join report is sent only for the first login. Code 101 counts as a login
     * timeout for the monitor, and 200 marks the connect time.
     */
    private void onConnectedServer(LoginResInfo info) {
        NEMediaEngine engine = mediaEngine;
        if (engine != null) {
            engine.setLoggedIn(info.getCode() == 200L);
        }
        boolean firstLogin = loginPending.compareAndSet(true, false);
        boolean relogin = reloginPending.compareAndSet(true, false);
        if (firstLogin) {
            reportJoin(info);
        }
        loginStatus = (int) info.getCode();
        if (StringUtils.isNotEmpty(info.getPublicIp())) {
            publicIp = info.getPublicIp();
        }
        StatisticsMonitor monitor = statistics;
        if (monitor != null) {
            int code = loginStatus;
            if (code != 101) {
                if (code == 200) {
                    monitor.getJoinTimeline().markConnected();
                    Trace.i(TAG, "onConnectedServer, signalElapsed->" + statistics.getJoinTimeline().getSignalElapsed()
                            + ", connectElapsed->" + statistics.getJoinTimeline().getConnectElapsed());
                }
            } else {
                monitor.onLoginTimeout();
            }
        }
        int elapsed;
        if (monitor == null) {
            elapsed = -1;
        } else {
            elapsed = monitor.getJoinTimeline().getJoinElapsed();
        }
        if (firstLogin || relogin) {
            Trace.i(TAG, "onConnectedServer->" + info.toString() + " , reconnected = " + relogin);
            if (status.get() != 3) {
                Trace.i(TAG, "status not running");
                return;
            }
            // High-quality audio stays on only if the app asked for it, the server supports it and
            // the device can do it.
            audioHighQuality = audioHighQuality && info.isHighQualitySupported() && voiceEngine.supportsHighQuality();
            int code = loginStatus;
            if (code == 200) {
                reloginFlag.set(false);
                reloginCount.set(0);
            } else if (code == 101 && reloginFlag.get()) {
                Trace.i(TAG, "relogin from pending reconnect!");
                if (reLogin()) {
                    Trace.i(TAG, "pending consumed, relogining!");
                    return;
                }
            }
            // The first login always reports onJoinedChannel with the join time, and a 101 also
            // sends a failure report.
            if (firstLogin) {
                postEventSync(mainHandler, new EventTask(this.eventHandler) {
                    @Override
                    void dispatch(IRtcEventHandler handler) {
                        handler.onJoinedChannel((int) info.getCode(), info.getAudioFile(), info.getVideoFile(),
                                elapsed);
                    }
                });
                if (loginStatus == 101) {
                    reportLoginFailure();
                }
            } else {
                int currentCode = loginStatus;
                // A relogin timeout retries while fewer than two attempts were made; after that
                // the app gets onDisconnectServer(1) and a failure report. Other non-200 relogin
                // codes are reported as onJoinedChannel.
                if (currentCode == 101) {
                    if (reloginCount.get() < 2) {
                        Trace.i(TAG, "relogin timeout, try again!");
                        reLogin();
                    } else {
                        postEvent(mainHandler, new EventTask(this.eventHandler) {
                            @Override
                            void dispatch(IRtcEventHandler handler) {
                                handler.onDisconnectServer(1);
                            }
                        });
                        reportLoginFailure();
                    }
                } else if (currentCode != 200) {
                        postEventSync(mainHandler, new EventTask(this.eventHandler) {
                        @Override
                        void dispatch(IRtcEventHandler handler) {
                            handler.onJoinedChannel((int) info.getCode(), info.getAudioFile(), info.getVideoFile(),
                                    elapsed);
                        }
                    });
                }
            }
            // Multi-mode sessions build their connect info locally once login succeeds.
            if (loginStatus == 200 && multiMode) {
                sendConnectInfo();
            }
        }
        restorePublishState(info);
    }

    /**
     * Before the connection is up, joins are parked in pendingPeople and replayed by
     * onConnectedInternal. A repeated join for a known user tears down its existing video and
     * voice channels before they are started again; a new user is recorded, with energy level 0
     * also put into lowEnergyClients.
     */
    private synchronized void onUserJoin(long uid, PeopleJoinInfo info) {
        Trace.i(TAG, "onUserJoin->" + uid + ", " + info.toString());
        if (!connected.get()) {
            pendingPeople.put(uid, info);
            Trace.i(TAG, "pending user");
            return;
        }
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        if (remoteClients.containsKey(uid)) {
            this.videoEngine.stopRender(uid);
            this.videoEngine.stopReceive(uid);
            this.videoEngine.deleteChannel(uid);
            voiceEngine.stopPlayout(uid);
            voiceEngine.stopReceiving(uid);
            voiceEngine.deleteChannel(uid);
        } else {
            UserInfo client = new UserInfo();
            client.uid = uid;
            client.protocolVersion = (int) info.getProtocolVersion();
            client.clientType = info.getClientType();
            client.energyLevel = info.getEnergyLevel();
            client.joinTime = SystemClock.elapsedRealtime();
            remoteClients.put(uid, client);
            if (client.energyLevel == 0) {
                this.lowEnergyClients.put(uid, client);
                Trace.i(TAG, "user " + uid + " is low energy!");
            }
        }
        if (statistics != null) {
            statistics.addUser(uid);
        }
        startVoicePlayout(uid);
        startVideoReceive(uid);
        adjustLiveFrameRate();
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onUserJoined(uid);
            }
        });
    }

    private void onNetQualityChangeInternal(long uid, int quality, NetStatInfo info) {
        Trace.i(TAG, "onNetQualityChange->" + quality);
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        // Values are copied before the pooled info is recycled, so the event carries its own data.
        NetStats stats = new NetStats();
        if (info != null) {
            stats.rtt = info.getRtt();
            stats.audioLostRate = info.getAudioLossRate();
            stats.videoLostRate = info.getVideoLossRate();
            info.recycle();
        }
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onNetworkQuality(uid, quality, stats);
            }
        });
    }

    /**
     * A negative bitrate is not stored for statistics but is still passed on; the value in kbps
     * becomes bits per second, e.g. 800 becomes 800,000.
     */
    private void onRequestChangeVideoBitrate2(int bitrate, int level, float ratio) {
        Trace.d(TAG, "onRequestChangeVideoBitrate->" + bitrate + "" + level + ", res:" + ratio);
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        if (bitrate >= 0) {
            videoBitrate = bitrate;
            bitrateLevel = level;
            bitrateRatio = ratio;
        }
        if (videoEngine.isSending()) {
            videoEngine.setBitrate(bitrate * 1000, level, ratio);
        }
    }

    @Override
    public void onFirstVideoFrameAvailable(long uid) {
        Trace.i(TAG, "onFirstVideoFrameAvailable->" + uid);
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onFirstVideoFrameAvailable(uid);
            }
        });
    }

    @Override
    public void onAudioMixingEvent(int event) {
        Trace.i(TAG, "onAudioMixingEvent->" + event);
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAudioMixingEvent(RtcEngineImpl.mapAudioMixingEvent(event));
            }
        });
    }

    /**
     * A relogin happens on the first IP report or when the IP differs from the one learned at
     * login.
     */
    private void onPublicIpChangeInternal(String ip, boolean init) {
        Trace.i(TAG, "onPublicIpChange:" + ip + "@" + init);
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        if (init || !publicIp.equals(ip)) {
            reLogin();
        }
    }

    private void onNotifyInternal(String command, long uid) {
        if (status.get() != 3) {
            Trace.i(TAG, "status not running");
            return;
        }
        // Only notifications about known users are parsed; unparseable JSON is logged and ignored.
        if (command != null && remoteClients.containsKey(uid)) {
            try {
                if (new JsonObject(new String(command)).optInt("") == 1) {
                    onRequestKeyFrame(uid);
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoFpsReported(long uid, int fps) {
        // Frame-rate reports reach the app only when the fps parameter is on.
        if (videoFpsReported) {
            postEvent(mainHandler, new EventTask(this.eventHandler) {
                @Override
                void dispatch(IRtcEventHandler handler) {
                    handler.onVideoFpsReported(uid, fps);
                }
            });
        }
    }

    @Override
    public void onConnectionTypeChanged(int type) {
        Trace.i(TAG, "onConnectionTypeChanged (" + type + ")");
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onConnectionTypeChanged(type);
            }
        });
        // Any type other than 70 triggers a relogin after a join; the session engine also gets the
        // new type while running.
        if (rtcConfig != null && type != 70) {
            if (status.get() == 3) {
                mediaEngine.setNetworkType(type);
            }
            reLogin();
        }
    }

    @Override
    public void onAudioEffectPlayEvent(int id, int event) {
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAudioEffectPlayEvent(id, event);
            }
        });
    }

    /**
     * Like postEvent but goes through ThreadUtils.runSync; nothing is sent when there is no
     * handler.
     */
    private void postEventSync(Handler handler, EventTask task) {
        if (handler != null) {
            ThreadUtils.runSync(handler, task);
        }
    }

    /**
     * The config is validated before being stored, so an invalid one leaves the previous rtcConfig
     * in place. The GPL flag from the config is ORed with the current one in debug mode and
     * replaces it otherwise. QoS and jitter values are overridden only by keys present in
     * CompatConfig; lite mode changes the jitter type to 1 unless CompatConfig sets it.
     */
    private void applyConfig(RtcConfig config) throws IllegalArgumentException {
        ConfigValidator.validate(config);
        rtcConfig = config;
        resolutionLimiter.setLimit(config.limitVideoQuality);
        audioDevice.setProximityEnabled(audioCallProximity);
        videoEngine.setLocalUid(config.userId);
        videoEngine.setRotateInRendering(videoRotateInRendering);
        initCodecs();
        if (EnvironmentUtils.isDebugMode()) {
            GlobalState.gplEnabled = GlobalState.gplEnabled || config.gpl;
        } else {
            GlobalState.gplEnabled = config.gpl;
        }
        if (CompatConfig.contains(CompatKeys.QOS_VIDEO_INIT_BITRATE_MODE)) {
            qosGrayScaleType1 = CompatConfig.getInt(CompatKeys.QOS_VIDEO_INIT_BITRATE_MODE, qosGrayScaleType1);
        }
        Trace.i(TAG, "qos qosVideoInitBitrateMode -> " + qosGrayScaleType1);
        if (CompatConfig.contains(CompatKeys.QOS_GRAY_SCALE_FLAG)) {
            // The gray-scale flag is true only when the compat value is 0.
            qosGrayScaleFlag = CompatConfig.getInt(CompatKeys.QOS_GRAY_SCALE_FLAG, 1) == 0;
        }
        Trace.i(TAG, "" + qosGrayScaleFlag);
        if (CompatConfig.contains(CompatKeys.QOS_TURN_OFF_VIDEO)) {
            qosTurnOffVideo = CompatConfig.getInt(CompatKeys.QOS_TURN_OFF_VIDEO, 3);
        }
        Trace.i(TAG, "qos qosTurnOffVideo -> " + qosTurnOffVideo);
        if (CompatConfig.contains(CompatKeys.QOS_MIN_KEEP_AUDIO_MODE)) {
            qosMinKeepAudioMode = CompatConfig.getInt(CompatKeys.QOS_MIN_KEEP_AUDIO_MODE, 3);
        }
        Trace.i(TAG, "qos qosMinKeepAudioMode -> " + qosMinKeepAudioMode);
        if (GlobalState.liteMode) {
            audioJitterType = 1;
        }
        if (CompatConfig.contains(CompatKeys.AUDIO_JITTER_TYPE)) {
            audioJitterType = CompatConfig.getInt(CompatKeys.AUDIO_JITTER_TYPE, 2);
        }
        Trace.i(TAG, "audio jitter type -> " + audioJitterType);
        if (CompatConfig.contains(CompatKeys.QOS_GRAY_SCALE_TYPE2)) {
            qosGrayScaleType2 = CompatConfig.getInt(CompatKeys.QOS_GRAY_SCALE_TYPE2, 2);
        }
        Trace.i(TAG, "" + qosGrayScaleType2);
        if (CompatConfig.contains(CompatKeys.QOS_GRAY_SCALE_TYPE3)) {
            qosGrayScaleType3 = CompatConfig.getInt(CompatKeys.QOS_GRAY_SCALE_TYPE3, 1);
        }
        Trace.i(TAG, "" + qosGrayScaleType3);
        GlobalState.userId = config.userId;
    }

    private void setAudioTransport(int freezeSessionRate, int gapPacketCount, int outOfDatePacketCount) {
        NEMediaEngine engine = mediaEngine;
        if (engine != null) {
            engine.setAudioTransportStats(freezeSessionRate, gapPacketCount, outOfDatePacketCount);
        }
    }

    @Override
    public void onLowStorageSpaceWarning(long bytes) {
        Trace.e(TAG, "onLowStorageSpaceWarning ->" + bytes);
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onLowStorageSpaceWarning(bytes);
            }
        });
        // Below 10,485,760 bytes (10 MiB) every recording is stopped after the app is warned.
        if (bytes < 10485760L) {
            recorder.stopAll();
        }
    }

    @Override
    public void onAVRecordingCompletion(long uid, String file) {
        // The recorder reports the local user as uid 0; it is mapped back to the real uid for the
        // app.
        long recordUid = uid == 0L ? rtcConfig.userId : uid;
        Trace.i(TAG, "onAVRecordingCompletion ->" + uid);
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAVRecordingCompletion(recordUid, file);
            }
        });
    }

    @Override
    public void onAudioRecordingCompletion(String file) {
        Trace.i(TAG, "onAudioRecordingCompletion");
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAudioRecordingCompletion(file);
            }
        });
    }

    @Override
    public boolean attachRecorder(long uid, long target) {
        if (!voiceEngine.attachRecorder(uid, target)) {
            return false;
        }
        if (videoCodec == 5 && !videoEngine.attachRecorder(uid, target)) {
            voiceEngine.attachRecorder(uid, 0L);
            return false;
        }
        return true;
    }

    @Override
    public void onVideoEncoded(byte[] data, int length, int type) {
        NEMediaEngine engine = mediaEngine;
        if (engine != null) {
            engine.sendVideo(data, length, type);
            StatisticsMonitor monitor = statistics;
            if (monitor != null) {
                monitor.getSignalCounter().onVideoSent(length);
            }
        }
    }

    @Override
    public int sendAudioFrame(long uid, WrappedNativeAudioFrame frame) {
        NEMediaEngine engine = mediaEngine;
        // Returns -1 only when an engine exists and rejects the frame; with no engine the frame is
        // dropped and 0 is returned.
        return engine != null && !engine.sendAudioFrame(frame) ? -1 : 0;
    }

    @Override
    public WrappedNativeAudioFrame receiveAudioFrame(long uid, int frameType) {
        NEMediaEngine engine = mediaEngine;
        if (engine != null) {
            return engine.receiveAudioFrame(uid, frameType);
        }
        return null;
    }

    @Override
    public void onVideoDeviceEvent(long uid, int event, String msg) {
        Trace.i(TAG, "onVideoDeviceEvent->" + uid + "#" + event + "#" + msg);
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onDeviceEvent(RtcEngineImpl.mapVideoDeviceEvent(event), msg);
            }
        });
    }

    @Override
    public void onFrameResolutionChanged(long uid, int width, int height, int rotation) {
        Trace.i(TAG, "onFrameResolutionChanged->" + uid + "#" + width + "" + height + ":" + rotation);
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onVideoFrameResolutionChanged(uid, width, height, rotation);
            }
        });
    }

    @Override
    public void onSnapshot(long uid, boolean success, String file) {
        Trace.i(TAG, "onSnapshot->" + uid + "#" + success);
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onTakeSnapshotResult(uid, success, file);
            }
        });
    }

    @Override
    public void onVideoCapturerStarted(boolean success) {
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onVideoCapturerStarted(success);
            }
        });
    }

    @Override
    public void onVideoCapturerStopped() {
        postEvent(mainHandler, new EventTask(eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onVideoCapturerStopped();
            }
        });
    }

    @Override
    public void onVideoSenderCodecChanged(int codec) {
        Trace.i(TAG, "onVideoSenderCodecChanged->" + codec);
        // Runs on the engine thread; only a real codec change while running re-sends the QoS
        // settings.
        ThreadUtils.runOnEngineThread(() -> {
            if (status.get() == 3 && mediaEngine != null && senderCodec != codec) {
                senderCodec = codec;
                updateEngineParams();
            }
        });
    }

    @Override
    public boolean onVideoFrameFilter(VideoFrame frame, boolean hasTimeStamp) {
        FeatureMonitor.record(FeatureMonitor.VIDEO_FRAME_FILTER);
        IRtcEventHandler handler = eventHandler;
        // With no handler every frame is accepted unchanged; otherwise the handler's return value
        // decides.
        return handler == null || handler.onVideoFrameFilter(frame, hasTimeStamp);
    }

    @Override
    public void onChange(boolean hasFront, boolean hasBack, boolean isSwitchMode) {
        if (status.get() != 3) {
            return;
        }
        if (isSwitchMode) {
            Size size = DeviceStateMonitor.getInstance().getCaptureSize();
            int frameRate = DeviceStateMonitor.getInstance().getFrameRate();
            int bitrate = mediaEngine.computeVideoBitrate(size.getWidth(), size.getHeight(), frameRate,
                    NetworkUtils.getNetworkType(GlobalState.context));
            DeviceStateMonitor.getInstance().setVideoBitrate(bitrate * 1000);
            Trace.i(TAG, "onChange : video bitrate -> " + bitrate);
        }
    }

    @Override
    public void onAudioDeviceEvent(int event, String msg) {
        Trace.i(TAG, "onAudioDeviceEvent->" + event + "#" + msg);
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onDeviceEvent(RtcEngineImpl.mapAudioDeviceEvent(event), msg);
            }
        });
    }

    @Override
    public boolean onAudioFrameFilter(AudioFrame frame) {
        FeatureMonitor.record(FeatureMonitor.AUDIO_FRAME_FILTER);
        IRtcEventHandler handler = eventHandler;
        return handler == null || handler.onAudioFrameFilter(frame);
    }

    @Override
    public void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume) {
        // Reports where count exceeds either array are ignored.
        if (uids.length >= count && volumes.length >= count) {
            long[] currentUids = this.speakerUids;
            // The buffers are replaced only when too short; the clones below are whole buffers,
            // and count tells the app how many entries are valid.
            if (currentUids == null || speakerVolumes == null || currentUids.length < count) {
                this.speakerUids = new long[count];
                speakerVolumes = new int[count];
            }
            for (int index = 0; index < count; index++) {
                long uid = uids[index];
                int volume = volumes[index];
                // uid 0 stands for the local user
                if (uid == 0L) {
                    uid = rtcConfig.userId;
                }
                this.speakerUids[index] = uid;
                speakerVolumes[index] = volume;
            }
            long[] reportUids = this.speakerUids.clone();
            int[] reportVolumes = speakerVolumes.clone();
            postEvent(mainHandler, new EventTask(this.eventHandler) {
                @Override
                void dispatch(IRtcEventHandler handler) {
                    handler.onReportSpeaker(count, reportUids, reportVolumes, totalVolume);
                }
            });
        }
    }

    @Override
    public void onAudioMixingProgressUpdated(AudioMixing mixing) {
        // Without a mixing object both times are sent as -1.
        long currentMs = mixing == null ? -1L : mixing.getCurrentMs();
        long durationMs = mixing != null ? mixing.getDurationMs() : -1L;
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAudioMixingProgressUpdated(currentMs, durationMs);
            }
        });
    }

    @Override
    public void onAudioEffectPreload(int id, int result) {
        postEvent(mainHandler, new EventTask(this.eventHandler) {
            @Override
            void dispatch(IRtcEventHandler handler) {
                handler.onAudioEffectPreload(id, result);
            }
        });
    }

    @Override
    public void onAudioDeviceChanged(int device, int previous, Set<Integer> devices, boolean isMic) {
        handleAudioDeviceChanged(device, previous, devices, isMic);
    }

    /**
     * Nothing is posted when there is no handler.
     */
    private void postEvent(Handler handler, EventTask task) {
        if (handler != null) {
            ThreadUtils.post(handler, task);
        }
    }

    /**
     * Only two feature keys are recorded; anything else is logged as unknown.
     */
    private static void handleStatisticsFeature(Pair pair) {
        String key = String.valueOf(pair.first);
        Trace.i(TAG, "external requesting feature, key:" + key + "" + pair.second);
        switch (key) {
            case "feature_statistics_call_control":
                FeatureMonitor.record(FeatureMonitor.FEATURE_CALL_CONTROL);
                break;
            case "feature_statistics_keep_calling":
                FeatureMonitor.record(FeatureMonitor.FEATURE_KEEP_CALLING);
                break;
            default:
                Trace.w(TAG, "Unknown requesting feature!");
                break;
        }
    }

    /**
     * Turns voice engine device events 1 to 5 into app codes 3001 to 3005; any other value becomes
     * 0.
     */
    private static int mapAudioDeviceEvent(int event) {
        switch (event) {
            case 1:
                return 3001;
            case 2:
                return 3002;
            case 3:
                return 3003;
            case 4:
                return 3004;
            case 5:
                return 3005;
            default:
                return 0;
        }
    }

    /**
     * Events 1, 2 and 4 map to 3101, 3102 and 3104; 3 and anything else become 0.
     */
    private static int mapAudioMixingEvent(int event) {
        switch (event) {
            case 1:
                return 3101;
            case 2:
                return 3102;
            case 4:
                return 3104;
            default:
                return 0;
        }
    }

    /**
     * Events 1 to 5 map to 1001 to 1005 and 10 and 11 to 1110 and 1111; anything else becomes 0.
     */
    private static int mapVideoDeviceEvent(int event) {
        switch (event) {
            case 1:
                return 1001;
            case 2:
                return 1002;
            case 3:
                return 1003;
            case 4:
                return 1004;
            case 5:
                return 1005;
            case 10:
                return 1110;
            case 11:
                return 1111;
            default:
                return 0;
        }
    }

    private static int mapVideoProtocolLevel(int version) {
        // Version 12 gives level 1, 13 and above give 2, and anything older gives 0.
        return version == 12 ? 1 : version >= 13 ? 2 : 0;
    }

    /**
     * Swaps quality levels 5 and 6 for the usage report and passes every other level through.
     */
    private static int mapVideoQualityLevel(int quality) {
        switch (quality) {
            case 5:
                return 6;
            case 6:
                return 5;
            default:
                return quality;
        }
    }

    /**
     * Takes the handler when the task is created, so tasks created after dispose clears
     * eventHandler do nothing, while tasks queued earlier still deliver to the old handler.
     */
    private abstract static class EventTask implements Runnable {
        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            IRtcEventHandler target = handler;
            if (target != null) {
                dispatch(target);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }
}
