// Stand-in for the IM SDK: observer of service events (messages, recent contacts, online status).
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
