// Stand-in for the IM SDK: a text message; Serializable, as it travels in the notification's Intent extra.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    String getFromNick();

    String getContent();

    /** The other account of the P2P session, seen from the mailbox the message is in. */
    String getSessionId();
}
