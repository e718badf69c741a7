// Stand-in for the room server's HTTP client (live layout): answers the handler itself, 200 for a request with a
// token, 401 without; no request leaves the process.
package com.netease.nrtc.engine.impl;

import android.text.TextUtils;

import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;

public final class RoomServerClient {
    private RoomServerClient() {
    }

    // No request is sent, so the address is not used.
    public static void setServerAddress(String address) {
    }

    public static void setAsMainArea(long uid, long channel, String token, long selfUid, IRtcRoomServerHandler handler) {
        int code;
        String message;
        if (TextUtils.isEmpty(token)) {
            code = 401;
            message = "room server token is empty";
        } else {
            code = 200;
            message = "uid " + uid + " is the main area of channel " + channel;
        }
        if (handler != null) {
            handler.onResult(code, message);
        }
    }
}
