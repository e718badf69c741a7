// Stand-in for the CPU/memory sampler of the statistics upload: nothing is sampled or uploaded.
package com.netease.nrtc.monitor;

public class ResourceMonitor {
    private static final ResourceMonitor INSTANCE = new ResourceMonitor();
    private boolean running;

    public static ResourceMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }
}
