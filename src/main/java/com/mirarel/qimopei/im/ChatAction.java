/*
 * Adds a chat-screen action. When tapped, it looks up the chatted account's user info and opens
 * IMCardActivity with the id, name and avatar as extras.
 */
package com.mirarel.qimopei.im;

import android.content.Intent;

import com.mirarel.app.IMCardActivity;
import com.mirarel.app.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * The chat screen's extra button: shows the card (IMCardActivity) of the account being chatted with.
 */
public class ChatAction extends BaseAction {
    public ChatAction() {
        super(R.drawable.nim_avatar_default, R.string.im_card);
    }

    @Override
    public void onClick() {
        // This can return null when no info is known for the account; the name and avatar extras
        // are then null and only the id is filled.
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(getAccount());
        Intent intent = new Intent(getActivity(), IMCardActivity.class);
        intent.putExtra("id", getAccount());
        intent.putExtra("name", info != null ? info.getName() : null);
        intent.putExtra("avatar", info != null ? info.getAvatar() : null);
        getActivity().startActivity(intent);
    }
}
