// Stand-in for the chat UI kit: user profiles, fetched from NimServer and cached.
package com.netease.nim.uikit.api.model.user;

import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoProvider {
    private final Map<String, NimUserInfo> cache = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The cached profile, null until a fetch has brought it. */
    public UserInfo getUserInfo(String account) {
        return cache.get(account);
    }

    /** Fetches the profile from the server; the callback runs later on the main thread. */
    public void getUserInfoAsync(final String account, final SimpleCallback<NimUserInfo> callback) {
        main.post(() -> {
            NimUserInfo info = NimServer.getUserInfo(account);
            if (info != null) {
                cache.put(account, info);
            }
            callback.onResult(info != null, info, info != null ? NimServer.CODE_OK : NimServer.CODE_NO_USER);
        });
    }
}
