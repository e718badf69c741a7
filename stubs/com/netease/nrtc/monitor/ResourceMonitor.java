// Stand-in for the CPU/memory sampler of the statistics upload: nothing is sampled or uploaded.
package com.netease.nrtc.monitor;

public class ResourceMonitor {
    private static final ResourceMonitor INSTANCE = new ResourceMonitor();

    public static ResourceMonitor getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    public void stop() {
    }
}
