// Stand-in for the room server's HTTP client (live layout): keeps the main area of each channel in memory and
// answers the handler itself; no request leaves the process.
package com.netease.nrtc.engine.impl;

import android.text.TextUtils;

import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;

import java.util.HashMap;
import java.util.Map;

public final class RoomServerClient {
    private static final Map<Long, Long> MAIN_AREAS = new HashMap<>();
    private static String serverAddress;

    private RoomServerClient() {
    }

    public static synchronized void setServerAddress(String address) {
        serverAddress = address;
    }

    public static void setAsMainArea(long uid, long channel, String token, long selfUid, IRtcRoomServerHandler handler) {
        int code;
        String message;
        if (TextUtils.isEmpty(token)) {
            code = 401;
            message = "room server token is empty";
        } else {
            synchronized (RoomServerClient.class) {
                MAIN_AREAS.put(channel, uid);
            }
            code = 200;
            message = "uid " + uid + " is the main area of channel " + channel;
        }
        if (handler != null) {
            handler.onResult(code, message);
        }
    }
}
