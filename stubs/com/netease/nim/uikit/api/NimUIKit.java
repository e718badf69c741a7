// Stand-in for the chat UI kit: login through NimServer, the kit's current account, user info and the chat screen.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class NimUIKit {
    private static Context context;
    private static String account;
    private static UserInfoProvider userInfoProvider;
    static SessionCustomization customization;

    private NimUIKit() {
    }

    /** Called once from Application.onCreate. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        account = null;
        userInfoProvider = new UserInfoProvider();
        NimServer.start(context);
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    /** The kit's account; the message service works on its data. */
    public static void setAccount(String value) {
        account = value;
        NimServer.setLocalAccount(value);
    }

    /** Logs in; the callback runs on the main thread, after getAccount() is set on success. */
    public static void login(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = NimServer.login(info);
            if (code == NimServer.CODE_OK) {
                account = info.getAccount();
                callback.onSuccess(info);
            } else {
                callback.onFailed(code);
            }
        });
    }

    /** Ends the SDK session. The kit keeps its account until setAccount(null). */
    public static void logout() {
        NimServer.logout();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    /** Opens the chat screen for a P2P session, with the customization's actions as buttons. */
    public static void startChatting(Context from, String sessionId, SessionTypeEnum type,
                                     SessionCustomization custom, IMMessage anchor) {
        // type and anchor are ignored, so every session opens this P2P screen, unlike the kit,
        // which opens team sessions elsewhere and scrolls to the anchor.
        customization = custom;
        Intent intent = new Intent(from, ChatActivity.class).putExtra(ChatActivity.EXTRA_ACCOUNT, sessionId);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
