// Stand-in for the IM SDK: the profile as the IM server keeps it.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
