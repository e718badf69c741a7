/*
 * Holds one shared PushManager that forwards push requests to the push SDK. Only a request that
 * sets an alias is passed on; any other request is logged with its action and sequence and
 * dropped.
 */
package com.mirarel.qimopei.push;

import android.content.Context;
import android.util.Log;

/**
 * The app's push operations, carried out through the push SDK.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    /** Set (replace) the alias or tags. */
    public static final int ACTION_SET = 2;

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public static class PushMessage {
        public int action;
        public String alias;
        public boolean isAlias;
    }

    public void send(Context context, int sequence, PushMessage message) {
        if (message.action == ACTION_SET && message.isAlias) {
            // The sequence and alias are passed through unchanged.
            b.b.a.c.i_2.b(context, sequence, message.alias);
        } else {
            Log.w(TAG, "send: unsupported action " + message.action + " sequence=" + sequence);
        }
    }
}
