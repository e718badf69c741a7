// Stand-in for the IM SDK: message service of the logged-in account (unread counts, recent contacts).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    int getTotalUnreadCount();

    void clearAllUnreadCount();

    void deleteRecentContact(RecentContact contact);

    /** Newest first; null when no account is logged in. */
    List<RecentContact> queryRecentContactsBlock();
}
