/*
 * Transport-wide network figures (round-trip time, jitter, byte and packet counters, bitrate
 * estimates, retransmission, FEC, NACK and PLI counts) are kept in a reusable object. obtain polls
 * a shared pool under its lock and allocates only when the pool is empty; recycle resets each
 * field before pooling the object. Only the total byte counters have setters here; the rest are
 * read through getters. The pool keeps at most 8 idle objects, and a caller must drop its
 * reference after recycle because the object may be handed to someone else.
 */
package com.netease.nrtc.stats;

import java.util.ArrayDeque;

/** Pooled snapshot of the network statistics of the media transport. */
public class NetStatInfo {
    /**
     * ArrayDeque is not thread-safe, so every access is inside synchronized (POOL); push and poll
     * both work at the head, so the most recently recycled object is handed out first.
     */
    private static final ArrayDeque<NetStatInfo> POOL = new ArrayDeque<>();

    private int rtt;
    private int minRtt;
    private int maxRtt;
    private int jitter;
    private long txBytes;
    private long rxBytes;
    private long txPackets;
    private long rxPackets;
    private long txAudioBytes;
    private long rxAudioBytes;
    private long txVideoBytes;
    private long rxVideoBytes;
    private long txAudioPackets;
    private long rxVideoPackets;
    private int audioSendLoss;
    private int txVideoBitrate;
    private int txVideoFrameRate;
    private int txVideoWidth;
    private int txVideoHeight;
    private int estimatedBandwidth;
    private int targetBitrate;
    private int actualBitrate;
    private int paddingBitrate;
    private int retransmitCount;
    private long retransmitBytes;
    /**
     * An array, unlike the other fields, so it is reset to null rather than zero, and
     * getLostDistribution may return null.
     */
    private int[] lostDistribution;
    private int fecSent;
    private int fecRecovered;
    private int nackSent;
    private int nackReceived;
    private int pliSent;
    private int pliReceived;
    private int sendQueueSize;
    private int pacerDelay;
    private int encodeDelay;
    private int audioLossRate;
    private int videoLossRate;
    private int networkLevel;

    public static NetStatInfo obtain() {
        synchronized (POOL) {
            // poll returns null on an empty deque instead of throwing, and that null is what
            // selects the new-allocation branch.
            NetStatInfo stats = POOL.poll();
            return stats != null ? stats : new NetStatInfo();
        }
    }

    public void recycle() {
        // A field added to the class must also be reset here, or its old value reaches the next
        // caller of obtain.
        rtt = minRtt = maxRtt = jitter = audioSendLoss = txVideoBitrate = txVideoFrameRate = txVideoWidth =
                txVideoHeight = estimatedBandwidth = targetBitrate = actualBitrate = paddingBitrate = retransmitCount =
                fecSent = fecRecovered = nackSent = nackReceived = pliSent = pliReceived = sendQueueSize = pacerDelay =
                encodeDelay = audioLossRate = videoLossRate = networkLevel = 0;
        txBytes = rxBytes = txPackets = rxPackets = txAudioBytes = rxAudioBytes = txVideoBytes = rxVideoBytes =
                txAudioPackets = rxVideoPackets = retransmitBytes = 0L;
        // Dropping the reference also keeps a pooled object from holding the previous snapshot's
        // distribution.
        lostDistribution = null;
        synchronized (POOL) {
            // With 8 idle objects already pooled, this one is not kept and is left to the garbage
            // collector.
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    public int getRtt() {
        return rtt;
    }

    public int getMinRtt() {
        return minRtt;
    }

    public int getMaxRtt() {
        return maxRtt;
    }

    public int getJitter() {
        return jitter;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public long getTxPackets() {
        return txPackets;
    }

    public long getRxPackets() {
        return rxPackets;
    }

    public long getTxAudioBytes() {
        return txAudioBytes;
    }

    public long getRxAudioBytes() {
        return rxAudioBytes;
    }

    public long getTxVideoBytes() {
        return txVideoBytes;
    }

    public long getRxVideoBytes() {
        return rxVideoBytes;
    }

    public long getTxAudioPackets() {
        return txAudioPackets;
    }

    public long getRxVideoPackets() {
        return rxVideoPackets;
    }

    public int getAudioSendLoss() {
        return audioSendLoss;
    }

    public int getTxVideoBitrate() {
        return txVideoBitrate;
    }

    public int getTxVideoFrameRate() {
        return txVideoFrameRate;
    }

    public int getTxVideoWidth() {
        return txVideoWidth;
    }

    public int getTxVideoHeight() {
        return txVideoHeight;
    }

    public int getEstimatedBandwidth() {
        return estimatedBandwidth;
    }

    public int getTargetBitrate() {
        return targetBitrate;
    }

    public int getActualBitrate() {
        return actualBitrate;
    }

    public int getPaddingBitrate() {
        return paddingBitrate;
    }

    public int getRetransmitCount() {
        return retransmitCount;
    }

    public long getRetransmitBytes() {
        return retransmitBytes;
    }

    /**
     * Returns the held array itself, not a copy, so changes made by the caller show in this object
     * until recycle clears it.
     */
    public int[] getLostDistribution() {
        return lostDistribution;
    }

    public int getFecSent() {
        return fecSent;
    }

    public int getFecRecovered() {
        return fecRecovered;
    }

    public int getNackSent() {
        return nackSent;
    }

    public int getNackReceived() {
        return nackReceived;
    }

    public int getPliSent() {
        return pliSent;
    }

    public int getPliReceived() {
        return pliReceived;
    }

    public int getSendQueueSize() {
        return sendQueueSize;
    }

    public int getPacerDelay() {
        return pacerDelay;
    }

    public int getEncodeDelay() {
        return encodeDelay;
    }

    public int getAudioLossRate() {
        return audioLossRate;
    }

    public int getVideoLossRate() {
        return videoLossRate;
    }

    public int getNetworkLevel() {
        return networkLevel;
    }
}
