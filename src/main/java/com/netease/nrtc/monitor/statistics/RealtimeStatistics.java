/*
 * Builds one realtime statistics report as nested JSON. Local counters sit at the top level, a
 * "remote" object holds one child per user id, and a "session" object is filled through
 * SessionRecord. Every setter goes through the static put, which wraps the value for JSON, quietly
 * drops any value JSON rejects, and returns its owner so calls chain. The nested objects are
 * placed into the report when the Builder is made, and later writes still appear there.
 */
package com.netease.nrtc.monitor.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/** One realtime statistics report, kept as JSON (the form it is uploaded in). */
public class RealtimeStatistics {

    /**
     * Shared by Builder and SessionRecord. JSONObject.wrap turns an int array into a JSONArray and
     * null into JSONObject.NULL, so a null string still leaves its key present. Putting an
     * existing key again replaces the old value, so a setter called twice keeps the last one.
     */
    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            // a NaN or infinite ratio is left out of the report
        }
    }

    /** Session-level fields of the report. */
    public static class SessionRecord {
        /**
         * Builder reads this private field directly to place it under "session". Java allows this
         * between nested classes of one top-level class.
         */
        private final JSONObject record = new JSONObject();

        /**
         * Private, so values enter only through the named setters below, each of which returns
         * this record for chaining.
         */
        private SessionRecord put(String key, Object value) {
            RealtimeStatistics.put(record, key, value);
            return this;
        }

        public SessionRecord setTurnIp(String ip) {
            return put("turn_ip", ip);
        }

        public SessionRecord setProxyIp(String ip) {
            return put("proxy_ip", ip);
        }

        /**
         * live and meeting are separate booleans, and nothing here stops both being true.
         */
        public SessionRecord setLive(boolean live) {
            return put("live", live);
        }

        public SessionRecord setMeeting(boolean meeting) {
            return put("meeting", meeting);
        }

        /**
         * Written under the short key "cid", unlike the spelled-out keys around it.
         */
        public SessionRecord setChannelId(long channel) {
            return put("cid", channel);
        }

        public SessionRecord setAudioJBStrategy(int strategy) {
            return put("audio_jb_strategy", strategy);
        }

        public SessionRecord setQosGrayScaleType1(int type) {
            return put("qos_gray_scale_type1", type);
        }

        public SessionRecord setQosGrayScaleType2(int type) {
            return put("qos_gray_scale_type2", type);
        }

        public SessionRecord setQosGrayScaleType3(int type) {
            return put("qos_gray_scale_type3", type);
        }

        public SessionRecord setQosGrayScaleType4(int type) {
            return put("qos_gray_scale_type4", type);
        }

        public SessionRecord setUid(long uid) {
            return put("uid", uid);
        }

        /**
         * Takes an int while LoginResInfo.getCode returns a long, so that code needs a cast to
         * pass here; 200 stays 200.
         */
        public SessionRecord setConnectState(int loginCode) {
            return put("connect_state", loginCode);
        }

        public SessionRecord setPushUrl(String url) {
            return put("push_url", url);
        }

        public SessionRecord setPeerToPeer(boolean p2p) {
            return put("p2p", p2p);
        }

        /**
         * Each of the six apm setters writes one int under its own key, and nothing here checks
         * ranges.
         */
        public SessionRecord setApmAecDelay(int delay) {
            return put("apm_aec_delay", delay);
        }

        public SessionRecord setApmAecNonlinear(int value) {
            return put("apm_aec_nonlinear", value);
        }

        public SessionRecord setApmAecType(int type) {
            return put("apm_aec_type", type);
        }

        public SessionRecord setApmAecCompressLevel(int level) {
            return put("apm_aec_compress_level", level);
        }

        public SessionRecord setApmNsType(int type) {
            return put("apm_ns_type", type);
        }

        public SessionRecord setApmNsLevel(int level) {
            return put("apm_ns_level", level);
        }
    }

    /** Collects one report; per-user values go under "remote" keyed by uid. */
    public static class Builder {
        private final JSONObject report = new JSONObject();
        /**
         * Holds one child object per user id, made on first use by putRemote.
         */
        private final JSONObject remote = new JSONObject();
        private final SessionRecord sessionRecord = new SessionRecord();

        public Builder() {
            // Runs before any data is added. wrap returns a JSONObject unchanged, so report holds
            // these very objects, and later putRemote and SessionRecord writes show up inside it.
            put("remote", remote).put("session", sessionRecord.record);
        }

        /**
         * Writes only to the top level, so a key here never clashes with the same key inside a
         * user's remote object.
         */
        private Builder put(String key, Object value) {
            RealtimeStatistics.put(report, key, value);
            return this;
        }

        private Builder putRemote(long uid, String key, Object value) {
            // Users are keyed by the uid's decimal text, e.g. 1001 becomes "1001". optJSONObject
            // gives null when that key is missing or not an object.
            JSONObject user = remote.optJSONObject(String.valueOf(uid));
            if (user == null) {
                user = new JSONObject();
                // The new child is stored before it is filled. Since it is the same object, the
                // write below still lands in remote.
                RealtimeStatistics.put(remote, String.valueOf(uid), user);
            }
            RealtimeStatistics.put(user, key, value);
            return this;
        }

        public Builder setTxBytes(long bytes) {
            return put("tx_bytes", bytes);
        }

        public Builder setRxBytes(long bytes) {
            return put("rx_bytes", bytes);
        }

        /**
         * Mixes int and long parameters, each written as its own key. "traffic_tx_bytes" is
         * separate from the "tx_bytes" written by setTxBytes.
         */
        public Builder setTrafficStats(long txBytes, long rxBytes, long txPackets, int rxPackets, int txAudioBytes,
                int rxAudioBytes, long txVideoBytes, long rxVideoBytes, long txAudioPackets, long rxVideoPackets) {
            return put("traffic_tx_bytes", txBytes).put("traffic_rx_bytes", rxBytes).put("tx_packets", txPackets)
                    .put("rx_packets", rxPackets).put("tx_audio_bytes", txAudioBytes)
                    .put("rx_audio_bytes", rxAudioBytes).put("tx_video_bytes", txVideoBytes)
                    .put("rx_video_bytes", rxVideoBytes).put("tx_audio_packets", txAudioPackets)
                    .put("rx_video_packets", rxVideoPackets);
        }

        /**
         * video_fps here is the top-level value, while setRemoteVideoFormat writes its own
         * video_fps inside one user's object.
         */
        public Builder setVideoFrameRate(int frameRate, int bitrateLevel) {
            return put("video_fps", frameRate).put("video_bitrate_level", bitrateLevel);
        }

        public Builder setVideoBitrate(int maxBitrate, long bitrate) {
            return put("video_max_bitrate", maxBitrate).put("video_bitrate", bitrate);
        }

        /**
         * Only bitrateRatio is a float, so only it can be NaN or infinite. With 0f/0f the four int
         * keys are written and encode_bitrate_ratio is left out.
         */
        public Builder setEncodeStats(int quality, int width, int height, int frameRate, float bitrateRatio) {
            return put("encode_quality", quality).put("encode_width", width).put("encode_height", height)
                    .put("encode_fps", frameRate).put("encode_bitrate_ratio", bitrateRatio);
        }

        public Builder setDecodeStats(int width, int height, int frameRate) {
            return put("decode_width", width).put("decode_height", height).put("decode_fps", frameRate);
        }

        public Builder setAudioEncodeStats(int bitrate, int sendLoss, int frameRate) {
            return put("audio_encode_bitrate", bitrate).put("audio_send_loss", sendLoss)
                    .put("audio_encode_fps", frameRate);
        }

        public Builder setAudioCaptureRate(int sampleRate) {
            return put("audio_capture_rate", sampleRate);
        }

        public Builder setRttRange(int minRtt, int maxRtt) {
            return put("min_rtt", minRtt).put("max_rtt", maxRtt);
        }

        public Builder setVideoSendStats(int bitrate, int frameRate, int width, int height) {
            return put("video_send_bitrate", bitrate).put("video_send_fps", frameRate)
                    .put("video_send_width", width).put("video_send_height", height);
        }

        public Builder setBandwidthStats(int estimated, int target, int actual, int padding) {
            return put("bwe", estimated).put("target_bitrate", target).put("actual_bitrate", actual)
                    .put("padding_bitrate", padding);
        }

        public Builder setRetransmitStats(int count, long bytes) {
            return put("retransmit_count", count).put("retransmit_bytes", bytes);
        }

        public Builder setAudioLevels(int captureLevel, int playoutLevel) {
            return put("capture_level", captureLevel).put("playout_level", playoutLevel);
        }

        /**
         * The int array is wrapped as a JSON array, e.g. {0, 2, 1} becomes [0,2,1], and a null
         * array is stored as JSON null.
         */
        public Builder setLostDistribution(int[] distribution) {
            return put("lost_distribution", distribution);
        }

        public Builder setFeedbackStats(int fecSent, int fecRecovered, int nackSent, int nackReceived, int pliSent,
                int pliReceived) {
            return put("fec_sent", fecSent).put("fec_recovered", fecRecovered).put("nack_sent", nackSent)
                    .put("nack_received", nackReceived).put("pli_sent", pliSent).put("pli_received", pliReceived);
        }

        public Builder setDelayStats(int sendQueueSize, int pacerDelay, int encodeDelay) {
            return put("send_queue_size", sendQueueSize).put("pacer_delay", pacerDelay)
                    .put("encode_delay", encodeDelay);
        }

        public Builder setTxAudioSignalRate(long rate) {
            return put("tx_audio_signal_rate", rate);
        }

        public Builder setTxVideoSignalRate(long rate) {
            return put("tx_video_signal_rate", rate);
        }

        public Builder setRtt(int rtt) {
            return put("rtt", rtt);
        }

        public Builder setJitter(int jitter) {
            return put("jitter", jitter);
        }

        /**
         * A top-level rate; setRemoteAudioStats writes an audio_loss_rate of the same name for
         * each user.
         */
        public Builder setAudioLossRate(int rate) {
            return put("audio_loss_rate", rate);
        }

        public Builder setVideoLossRate(int rate) {
            return put("video_loss_rate", rate);
        }

        public Builder setNetworkLevel(int level) {
            return put("network_level", level);
        }

        public Builder setRemoteAudioBitrate(long uid, int bitrate, long packets) {
            // Two putRemote calls for the same uid share one child. For example, uid 7 with 32 and
            // 100 gives remote {"7": {"audio_bitrate":32,"audio_packets":100}}.
            return putRemote(uid, "audio_bitrate", bitrate).putRemote(uid, "audio_packets", packets);
        }

        public Builder setRemoteVideoJitter(long uid, int jitter) {
            return putRemote(uid, "video_jitter", jitter);
        }

        /**
         * Uses the same array wrapping as setLostDistribution, but stores the result inside the
         * user's object.
         */
        public Builder setRemoteReorderDistribution(long uid, int[] distribution) {
            return putRemote(uid, "reorder_distribution", distribution);
        }

        public Builder setRemoteVideoFormat(long uid, int width, int height, int frameRate) {
            return putRemote(uid, "video_width", width).putRemote(uid, "video_height", height)
                    .putRemote(uid, "video_fps", frameRate);
        }

        public Builder setRemoteVideoDelay(long uid, int decodeDelay, int renderDelay) {
            return putRemote(uid, "video_decode_delay", decodeDelay).putRemote(uid, "video_render_delay", renderDelay);
        }

        public Builder setRemoteAudioStats(long uid, int jitter, int lossRate, int delay, int bufferSize,
                int stuckCount, int playCount, int decodeCount) {
            // Seven values land in one user's object. A uid seen for the first time gets its child
            // on the first call in this chain.
            return putRemote(uid, "audio_jitter", jitter).putRemote(uid, "audio_loss_rate", lossRate)
                    .putRemote(uid, "audio_delay", delay).putRemote(uid, "audio_buffer_size", bufferSize)
                    .putRemote(uid, "audio_stuck_count", stuckCount).putRemote(uid, "audio_play_count", playCount)
                    .putRemote(uid, "audio_decode_count", decodeCount);
        }

        public Builder setRemoteAudioQuality(long uid, int level, int energy, int concealed, int expand) {
            return putRemote(uid, "audio_level", level).putRemote(uid, "audio_energy", energy)
                    .putRemote(uid, "audio_concealed", concealed).putRemote(uid, "audio_expand", expand);
        }

        public Builder setRemoteAudioLoss(long uid, int lossCount, int recoverCount) {
            return putRemote(uid, "audio_loss_count", lossCount).putRemote(uid, "audio_recover_count", recoverCount);
        }

        public Builder setRemoteVideoFreeze(long uid, int freezeTime) {
            return putRemote(uid, "video_freeze_time", freezeTime);
        }

        /** -1 when the user's video is not subscribed. */
        public Builder setRemoteVideoStuck(long uid, int stuckCount) {
            return putRemote(uid, "video_stuck_count", stuckCount);
        }

        /**
         * Returns the live record, not a snapshot, so setters called on it afterwards still change
         * the report's session object.
         */
        public SessionRecord getSessionRecord() {
            return sessionRecord;
        }
    }
}
