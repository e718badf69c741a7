package com.netease.nrtc.engine.rawapi;

/** Result of a room server request (setAsMainArea). */
public interface IRtcRoomServerHandler {
    void onResult(int code, String message);
}
