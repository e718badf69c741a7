/*
 * Pools holders of the turn and proxy addresses. obtain reuses a pooled instance or builds a new
 * one, and recycle clears both addresses and pools the instance again.
 */
package com.netease.nrtc.internal;

import java.util.ArrayDeque;

/** Addresses the session runs through (turn and proxy), kept in a small pool. */
public class SessionInfo {
    private static final ArrayDeque<SessionInfo> POOL = new ArrayDeque<>();
    private String turnIp;
    private String proxyIp;

    private SessionInfo() {
    }

    public static SessionInfo obtain() {
        synchronized (POOL) {
            SessionInfo info = POOL.poll();
            return info != null ? info : new SessionInfo();
        }
    }

    public void recycle() {
        // Cleared first so the next obtain hands out null addresses.
        turnIp = null;
        proxyIp = null;
        synchronized (POOL) {
            // When eight are already pooled, the instance is not kept and is left to garbage
            // collection.
            if (POOL.size() < 8) {
                POOL.push(this);
            }
        }
    }

    public void setTurnIp(String ip) {
        turnIp = ip;
    }

    public String getTurnIp() {
        return turnIp;
    }

    public void setProxyIp(String ip) {
        proxyIp = ip;
    }

    public String getProxyIp() {
        return proxyIp;
    }
}
