// Stand-in for the realtime statistics collector and its upload server: nothing is uploaded. It times the join,
// counts media through its SignalCounter, reports the session to the engine every 2 s while running (state 0) and
// once more when finished (state 1, also after stop()), and measures how long each user stayed.
package com.netease.nrtc.monitor;

import android.os.SystemClock;

import com.netease.nrtc.base.callback.UidVisitor;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.monitor.statistics.QosStatistics;
import com.netease.nrtc.monitor.statistics.RealtimeStatistics;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.stats.AVSyncStat;
import com.netease.nrtc.stats.AudioRxInfo;
import com.netease.nrtc.video.core.VideoReceiveStats;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StatisticsMonitor {
    private static final long PERIOD_MS = 2000L;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "nrtc-statistics");
        thread.setDaemon(true);
        return thread;
    });

    /** What the monitor asks of the engine. */
    public interface Callback {
        boolean isConnected();

        HashSet<Long> getSubscribedVideoUids();

        VideoReceiveStats getVideoReceiveStats(long uid);

        void onSessionStats(SessionStats stats);

        AVSyncStat getAVSyncStat(long uid);

        boolean isVideoPublished();

        void fillQosParams(QosStatistics.Builder params);

        void fillRealtimeStats(RealtimeStatistics.Builder report);

        int getActiveSpeakers(long[] uids);

        AudioRxInfo getAudioRxInfo(long uid);

        void forEachUser(UidVisitor visitor, boolean exceptLocal);
    }

    /** Join timing; times are SystemClock.elapsedRealtime() values. */
    public static class JoinTimeline {
        private long startTime;
        private long joinStart;
        private long connectedAt = -1L;

        /** startTime: when the join was asked for; 0 means now. */
        public synchronized void start(long startTime) {
            joinStart = SystemClock.elapsedRealtime();
            this.startTime = startTime > 0 ? startTime : joinStart;
            connectedAt = -1L;
        }

        public synchronized void markConnected() {
            connectedAt = SystemClock.elapsedRealtime();
        }

        /** From joinChannel to the login answer; -1 before it. */
        public synchronized long getSignalElapsed() {
            return connectedAt < 0 ? -1L : connectedAt - joinStart;
        }

        /** From the asked start to the login answer; -1 before it. */
        public synchronized long getConnectElapsed() {
            return connectedAt < 0 ? -1L : connectedAt - startTime;
        }

        public synchronized int getJoinElapsed() {
            return (int) getConnectElapsed();
        }
    }

    /** Media counters fed by the engine. */
    public static class SignalCounter {
        private long videoReceivedBytes;
        private long audioReceivedMs;
        private long maxInterruptRate;
        private long audioSignalsSent;
        private long videoSentBytes;

        public synchronized void onVideoReceived(long uid, int size) {
            videoReceivedBytes += size;
        }

        public synchronized void onAudioReceived(long duration, long interruptRate) {
            audioReceivedMs += duration;
            maxInterruptRate = Math.max(maxInterruptRate, interruptRate);
        }

        public synchronized void onAudioSent(int signalType) {
            audioSignalsSent++;
        }

        public synchronized void onVideoSent(int length) {
            videoSentBytes += length;
        }

        synchronized long takeVideoSentBytes() {
            long bytes = videoSentBytes;
            videoSentBytes = 0L;
            return bytes;
        }

        synchronized void reset() {
            videoReceivedBytes = audioReceivedMs = maxInterruptRate = audioSignalsSent = videoSentBytes = 0L;
        }
    }

    private final Callback callback;
    private final JoinTimeline joinTimeline = new JoinTimeline();
    private final SignalCounter signalCounter = new SignalCounter();
    // uid -> join time
    private final Map<Long, Long> users = new HashMap<>();
    private ScheduledFuture<?> reporting;

    public StatisticsMonitor(String appKey, String serverUrl, Callback callback) {
        this.callback = callback;
    }

    public JoinTimeline getJoinTimeline() {
        return joinTimeline;
    }

    public SignalCounter getSignalCounter() {
        return signalCounter;
    }

    public synchronized void start() {
        if (reporting == null) {
            reporting = TIMER.scheduleAtFixedRate(() -> report(0), PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (reporting != null) {
            reporting.cancel(false);
            reporting = null;
        }
    }

    public synchronized void reset() {
        users.clear();
        signalCounter.reset();
    }

    /** The session is over: one last report with state 1. */
    public void finish() {
        report(1);
    }

    private void report(int state) {
        SessionStats stats = new SessionStats();
        stats.sessionState = state;
        // kbps over the last period
        stats.txVideoEncodedBitrate = state == 0 ? signalCounter.takeVideoSentBytes() * 8 / PERIOD_MS : 0L;
        callback.onSessionStats(stats);
    }

    // A login timeout goes into the uploaded report, which the stand-in does not send.
    public void onLoginTimeout() {
    }

    public synchronized void setLocalUser(long uid) {
        addUser(uid);
    }

    public synchronized void addUser(long uid) {
        if (!users.containsKey(uid)) {
            users.put(uid, SystemClock.elapsedRealtime());
        }
    }

    /** The user's call statistics: duration in seconds, -1 for a user not seen. */
    public synchronized RtcStats removeUser(long uid) {
        Long joined = users.remove(uid);
        RtcStats stats = new RtcStats();
        stats.uid = uid;
        stats.duration = joined == null ? -1L : (SystemClock.elapsedRealtime() - joined) / 1000;
        return stats;
    }

    // Per-channel audio statistics are native; the stand-in keeps none.
    public void removeAudioChannel(long uid) {
    }

    public VoiceRxStatistics getVoiceRxStatistics() {
        VoiceRxStatistics stats = new VoiceRxStatistics();
        synchronized (signalCounter) {
            stats.freezeSessionRate = (int) signalCounter.maxInterruptRate;
        }
        return stats;
    }
}
