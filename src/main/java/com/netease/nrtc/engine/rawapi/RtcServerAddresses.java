package com.netease.nrtc.engine.rawapi;

/** Server addresses that replace the defaults; null or invalid ones are ignored. */
public class RtcServerAddresses {
    public String roomServer;
    public String statisticsServer;
    public String functionServer;
    public String compatServer;

    @Override
    public String toString() {
        // Unset fields print as "null"; nothing is checked here.
        return "RtcServerAddresses{room=" + roomServer + ", statistics=" + statisticsServer + ", function="
                + functionServer + ", compat=" + compatServer + "}";
    }
}
