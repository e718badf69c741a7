package com.netease.nrtc.engine.rawapi;

/** SOCKS5 proxy the media engine connects through. */
public class RtcNetworkProxy {
    public String scheme;
    public String userName;
    public String userPassword;
    public String host;
    public int port;
}
