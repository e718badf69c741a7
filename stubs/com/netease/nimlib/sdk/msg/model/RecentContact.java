// Stand-in for the IM SDK: one entry of the recent-contact list.
package com.netease.nimlib.sdk.msg.model;

public interface RecentContact {
    String getContactId();

    int getUnreadCount();

    String getContent();

    /** Time of the last message, in ms. */
    long getTime();
}
