// Stand-in for the IM SDK: session types (only person-to-person here).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
