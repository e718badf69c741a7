// Stand-in for the IM SDK: observers of incoming messages and recent-contact changes.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** The observer gets the recent contacts that changed (a message, read, unread cleared); a deletion is not told. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}
