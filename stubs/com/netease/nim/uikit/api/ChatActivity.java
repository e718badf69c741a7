// Stand-in for the chat UI kit's P2P chat screen: the session's messages, a box to send text, the actions as buttons.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public class ChatActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    private String sessionId;
    private String me;
    private LinearLayout messageList;
    private final Observer<List<IMMessage>> incoming = messages -> {
        for (IMMessage m : messages) {
            if (m.getSessionId().equals(sessionId)) {
                addMessage(m);
                NimServer.markRead(me, sessionId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        me = NimUIKit.getAccount();
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        setTitle(info != null && info.getName() != null ? info.getName() : sessionId);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        final EditText input = new EditText(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (me != null && !text.isEmpty()) {
                addMessage(NimServer.send(me, sessionId, text));
                input.setText("");
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);

        LinearLayout actionRow = new LinearLayout(this);
        if (NimUIKit.customization != null && NimUIKit.customization.actions != null) {
            for (final BaseAction action : NimUIKit.customization.actions) {
                action.setContainer(this, sessionId);
                Button button = new Button(this);
                button.setText(action.getTitleId());
                button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
                button.setOnClickListener(v -> action.onClick());
                actionRow.addView(button);
            }
        }
        root.addView(actionRow);
        setContentView(root);

        if (me != null) {
            for (IMMessage m : NimServer.messages(me, sessionId)) {
                addMessage(m);
            }
            NimServer.markRead(me, sessionId);
        }
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
        super.onDestroy();
    }

    private void addMessage(IMMessage m) {
        TextView row = new TextView(this);
        row.setText(m.getFromNick() + ": " + m.getContent());
        messageList.addView(row);
    }
}
