// Stand-in for the IM SDK: online status reported to AuthServiceObserver.
package com.netease.nimlib.sdk;

public enum StatusCode {
    LOGINED,
    /** The account or token was refused: the SDK will not retry by itself. */
    PWD_ERROR;

    public boolean wontAutoLogin() {
        return this == PWD_ERROR;
    }
}
