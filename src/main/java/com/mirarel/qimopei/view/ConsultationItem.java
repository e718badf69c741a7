package com.mirarel.qimopei.view;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * One row of the recent-chats list.
 */
public class ConsultationItem {
    public RecentContact contact;
    public String name;
    public String account;
    public int unreadCount;
    public String content;
    public String avatar;
    /** Time of the last message, in ms. */
    public long time;
}
