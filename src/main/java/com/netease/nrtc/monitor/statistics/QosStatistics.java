/*
 * Builder creates one QosStatistics up front and writes into it directly, so every setter call
 * changes that same instance.
 */
package com.netease.nrtc.monitor.statistics;

/** QoS part of a statistics report. */
public class QosStatistics {
    private int qualityStrategy;

    public static class Builder {
        private final QosStatistics statistics = new QosStatistics();

        public Builder setQualityStrategy(int strategy) {
            statistics.qualityStrategy = strategy;
            return this;
        }
    }
}
