package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.engine.impl.LogTraceConfig;

import java.util.ArrayList;
import java.util.List;

/** What joinChannel needs: channel, own uid, servers and security settings. */
public class RtcConfig {
    public long channel;
    public long userId;
    public boolean grayReleased;
    /**
     * Null unless set.
     */
    public LogTraceConfig logTrace;
    /** Proxy addresses, may be null. */
    public List<String> proxy;
    /** Turn server groups, each a list of addresses. */
    public List<List<String>> turn = new ArrayList<>();
    public int userType;
    public String appKeyChannel;
    public boolean p2p;
    public boolean dTunnel;
    /** SOCKS5 proxy, may be null. */
    public RtcNetworkProxy networkProxy;
    /**
     * Empty array by default, not null.
     */
    public byte[] encryptToken = new byte[0];
    public int encrypt_type;
    public String roomServerToken;
    /** Highest video resolution level allowed, 0 = no limit. */
    public int limitVideoQuality;
    public boolean gpl;
}
