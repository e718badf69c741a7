// Stand-in for the native voice engine (audio devices, DSP, codecs, playout): no device is opened. The state the RTC
// engine sets is kept and read back; audio mixing and effects play on a clock for the length of their files and
// report progress and completion; external audio is handed to the transport as frames.
package com.netease.nrtc.voice;

import android.content.Context;

import com.netease.nrtc.engine.impl.EngineCallback;
import com.netease.nrtc.stats.AudioConfigStats;
import com.netease.nrtc.stats.AudioStats;
import com.netease.nrtc.voice.codec.AudioCodecConfig;
import com.netease.nrtc.voice.effect.AudioEffectLoader;
import com.netease.nrtc.voice.frame.WrappedNativeAudioFrame;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoiceEngine {
    /** onAudioMixingEvent: the file was played to its end (all cycles). */
    private static final int MIXING_FINISHED = 1;
    /** onAudioEffectPlayEvent: the effect was played to its end (all loops). */
    private static final int EFFECT_FINISHED = 0;
    private static final long TICK_MS = 100L;
    private static final long PROGRESS_MS = 1000L;

    private final VoiceEngineCallback callback;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "nrtc-voice");
        thread.setDaemon(true);
        return thread;
    });
    // uid -> playout active
    private final Map<Long, Boolean> channels = new HashMap<>();
    private final Map<Integer, ScheduledFuture<?>> effects = new HashMap<>();
    private AudioEffectLoader effectLoader;
    private AudioCodecConfig config;
    private boolean sending;
    private boolean localAudioMuted;
    private boolean microphoneMute;
    private boolean externalSource;
    private boolean externalMixingSource;
    private boolean playCapturedAudio;
    private boolean frameFilter;
    private boolean reportSpeaker;
    private ScheduledFuture<?> mixingTask;
    private long mixingPositionMs;
    private long mixingDurationMs;
    private int mixingCyclesLeft;
    private boolean mixingPaused;

    public VoiceEngine(Context context, VoiceEngineCallback callback, EngineCallback engineCallback, String dumpDir) {
        this.callback = callback;
    }

    public boolean create() {
        return true;
    }

    public synchronized void release() {
        stopSession();
        clock.shutdownNow();
    }

    public boolean init(boolean highQuality) {
        return !clock.isShutdown();
    }

    /** Ends the call's audio: sending, mixing and effects stop. */
    public synchronized void stopSession() {
        sending = false;
        stopAudioMixing();
        for (ScheduledFuture<?> effect : effects.values()) {
            effect.cancel(false);
        }
        effects.clear();
    }

    public boolean supportsHighQuality() {
        return true;
    }

    // The audio kit sizes, the audio device, AGC and signal volumes and the dump flag tune the device and the DSP,
    // which the stand-in does not have.
    public void setAudioKitSampleRate(int sampleRate) {
    }

    public void setAudioKitSamplesPerChannel(int samples) {
    }

    public void setAudioDevice(int device, int previous) {
    }

    public void adjustPlaybackSignalVolume(int volume) {
    }

    public void adjustCapturedSignalVolume(int volume) {
    }

    public void setAgcLimiterEnabled(boolean enabled) {
    }

    public void setAgcCompressionGain(int gainDb) {
    }

    public void setAgcTargetLevel(int levelDbfs) {
    }

    public void setFarEndAgcLimiterEnabled(boolean enabled) {
    }

    public void setFarEndAgcCompressionGain(int gainDb) {
    }

    public void setFarEndAgcTargetLevel(int levelDbfs) {
    }

    public void setDumpFlag(int flag) {
    }

    public synchronized void setAudioConfig(AudioCodecConfig config) {
        this.config = config;
    }

    public synchronized boolean startSend(int mode, AudioCodecConfig config) {
        this.config = config;
        sending = config != null;
        return sending;
    }

    public synchronized boolean stopVoiceSend() {
        sending = false;
        return true;
    }

    public synchronized void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized int setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
        return 0;
    }

    public synchronized boolean isMicrophoneMute() {
        return microphoneMute;
    }

    public synchronized boolean addReceiver(long uid, boolean audience) {
        createChannel(uid);
        return true;
    }

    public synchronized void createChannel(long uid) {
        if (!channels.containsKey(uid)) {
            channels.put(uid, false);
        }
    }

    public synchronized void deleteChannel(long uid) {
        channels.remove(uid);
    }

    // Received audio is not decoded here: receiving needs no state beyond the channel.
    public void startReceiving(long uid) {
    }

    public void stopReceiving(long uid) {
    }

    public synchronized void startPlayout(long uid) {
        if (channels.containsKey(uid)) {
            channels.put(uid, true);
        }
    }

    public synchronized void stopPlayout(long uid) {
        if (channels.containsKey(uid)) {
            channels.put(uid, false);
        }
    }

    public synchronized void startAllPlayout() {
        for (Long uid : channels.keySet()) {
            channels.put(uid, true);
        }
    }

    public synchronized void stopAllPlayout() {
        for (Long uid : channels.keySet()) {
            channels.put(uid, false);
        }
    }

    public synchronized boolean isPlayoutActive(long uid) {
        return Boolean.TRUE.equals(channels.get(uid));
    }

    /** Fills uids with the users being played out; returns their count. */
    public synchronized int getActiveSpeakers(long[] uids) {
        int count = 0;
        for (Map.Entry<Long, Boolean> channel : channels.entrySet()) {
            if (channel.getValue() && count < uids.length) {
                uids[count++] = channel.getKey();
            }
        }
        return count;
    }

    /** Plays the file once, or cycle times when looping (cycle <= 0: until stopped); -1 for an unreadable file. */
    public synchronized int startAudioMixing(String path, boolean loop, boolean replace, int cycle, float volume) {
        long durationMs;
        try {
            durationMs = AudioEffectLoader.readDurationMs(path);
        } catch (IOException e) {
            return -1;
        }
        stopAudioMixing();
        mixingDurationMs = durationMs;
        mixingPositionMs = 0L;
        mixingCyclesLeft = loop ? cycle : 1;
        mixingPaused = false;
        mixingTask = clock.scheduleAtFixedRate(this::tickMixing, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        callback.onAudioMixingProgressUpdated(new AudioMixing(0L, durationMs));
        return 0;
    }

    private void tickMixing() {
        boolean finished = false;
        AudioMixing progress = null;
        synchronized (this) {
            if (mixingTask == null || mixingPaused) {
                return;
            }
            long previousMs = mixingPositionMs;
            mixingPositionMs = Math.min(mixingPositionMs + TICK_MS, mixingDurationMs);
            if (mixingPositionMs >= mixingDurationMs && --mixingCyclesLeft == 0) {
                finished = true;
                stopAudioMixing();
                progress = new AudioMixing(mixingDurationMs, mixingDurationMs);
            } else {
                // once a second of the file, also after a seek to an uneven position
                if (mixingPositionMs / PROGRESS_MS > previousMs / PROGRESS_MS) {
                    progress = new AudioMixing(mixingPositionMs, mixingDurationMs);
                }
                if (mixingPositionMs >= mixingDurationMs) {
                    mixingPositionMs = 0L;
                }
            }
        }
        if (progress != null) {
            callback.onAudioMixingProgressUpdated(progress);
        }
        if (finished) {
            callback.onAudioMixingEvent(MIXING_FINISHED);
        }
    }

    public synchronized int stopAudioMixing() {
        if (mixingTask == null) {
            return -1;
        }
        mixingTask.cancel(false);
        mixingTask = null;
        return 0;
    }

    public synchronized void pauseAudioMixing() {
        mixingPaused = true;
    }

    public synchronized void resumeAudioMixing() {
        mixingPaused = false;
    }

    public synchronized int seekAudioMixing(long positionMs) {
        if (mixingTask == null || positionMs < 0 || positionMs > mixingDurationMs) {
            return -1;
        }
        mixingPositionMs = positionMs;
        return 0;
    }

    // Volumes scale the decoded file, which the stand-in does not decode: they apply while a mixing runs.
    public synchronized int setAudioMixingPlaybackVolume(float volume) {
        return mixingTask == null ? -1 : 0;
    }

    public synchronized int setAudioMixingSendVolume(float volume) {
        return mixingTask == null ? -1 : 0;
    }

    public synchronized int setExternalAudioMixingStream(boolean asSource, boolean asSink) {
        externalMixingSource = asSource;
        return 0;
    }

    /** Takes 16-bit PCM to mix into the sent audio; -1 when no external mixing stream is set, -2 for a short buffer. */
    public synchronized int pushExternalAudioMixingStream(byte[] data, int samples, int sampleRate, int channels) {
        if (!externalMixingSource) {
            return -1;
        }
        return data == null || samples * channels * 2 > data.length ? -2 : 0;
    }

    public synchronized boolean setExternalAudioSource(boolean enable) {
        externalSource = enable;
        return true;
    }

    public synchronized boolean isExternalAudioSource() {
        return externalSource;
    }

    /**
     * Sends the PCM as a frame of the local user: -1 when audio is not being sent, -3 when it is neither the external
     * source nor mixed, -4 when data is shorter than samples * channels * bytesPerSample; else the transport's answer.
     */
    public int pushExternalAudioData(byte[] data, int samples, int sampleRate, int channels, int bytesPerSample,
            boolean mix) {
        int size = samples * channels * bytesPerSample;
        synchronized (this) {
            if (!sending) {
                return -1;
            }
            if (!externalSource && !mix) {
                return -3;
            }
        }
        if (size > data.length) {
            return -4;
        }
        return callback.sendAudioFrame(0L,
                new WrappedNativeAudioFrame(Arrays.copyOf(data, size)));
    }

    public synchronized int startPlayCapturedAudio() {
        playCapturedAudio = true;
        return 0;
    }

    public synchronized int stopPlayCapturedAudio() {
        if (!playCapturedAudio) {
            return -1;
        }
        playCapturedAudio = false;
        return 0;
    }

    public synchronized int setPlayCapturedAudioVolume(float volume) {
        return playCapturedAudio ? 0 : -1;
    }

    public synchronized void setAudioEffectLoader(AudioEffectLoader loader) {
        effectLoader = loader;
    }

    /** Plays a preloaded effect loopCount times (at least once); -1 when the effect is not loaded. */
    public synchronized int playAudioEffect(int id, int loopCount, boolean mixToOpponent, float volume) {
        long durationMs = effectLoader == null ? -1L : effectLoader.getDurationMs(id);
        if (durationMs < 0) {
            return -1;
        }
        stopAudioEffect(id);
        effects.put(id, clock.schedule(() -> {
            synchronized (this) {
                effects.remove(id);
            }
            callback.onAudioEffectPlayEvent(id, EFFECT_FINISHED);
        }, durationMs * Math.max(loopCount, 1), TimeUnit.MILLISECONDS));
        return 0;
    }

    public synchronized int stopAudioEffect(int id) {
        ScheduledFuture<?> effect = effects.remove(id);
        if (effect == null) {
            return -1;
        }
        effect.cancel(false);
        return 0;
    }

    /** Attaches the audio of uid (0 = local) to a recorder target (0 detaches): there must be such a channel. */
    public synchronized boolean attachRecorder(long uid, long target) {
        return uid == 0L || channels.containsKey(uid);
    }

    public synchronized void setAudioFrameFilter(boolean enabled) {
        frameFilter = enabled;
    }

    public synchronized boolean isAudioFrameFilterEnabled() {
        return frameFilter;
    }

    public synchronized void setReportSpeaker(boolean enabled) {
        reportSpeaker = enabled;
    }

    public synchronized boolean isReportSpeakerEnabled() {
        return reportSpeaker;
    }

    public AudioConfigStats getAudioConfigStats() {
        return AudioConfigStats.obtain();
    }

    public synchronized AudioStats getAudioStats() {
        AudioStats stats = AudioStats.obtain();
        if (sending && config != null) {
            stats.setEncodeBitrate(config.bitrate);
            stats.setCaptureSampleRate(config.sampleRate);
        }
        return stats;
    }
}
