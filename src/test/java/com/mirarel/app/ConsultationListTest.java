package com.mirarel.app;

import static com.mirarel.app.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.ChatActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.mirarel.qimopei.view.ConsultationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/** The recent-chats screen: ConsultationRecordNewActivity hosting ConsultationRecordFragment. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationListTest {
    private ActivityController<ConsultationRecordNewActivity> screen;
    private ConsultationRecordFragment fragment;
    private ListView list;
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Dart's IM login, then IM conversation_list opens the screen; returns that call's reply. */
    private Map<?, ?> open(String account, String token) {
        AppStart.launch(null, false);
        ImTest.im("login", "imAccount", account, "imToken", token);
        Map<?, ?> reply = (Map<?, ?>) ImTest.im("conversation_list");
        Intent screen = app.getNextStartedActivity();
        assertEquals(ConsultationRecordNewActivity.class.getName(), screen.getComponent().getClassName());
        this.screen = Robolectric.buildActivity(ConsultationRecordNewActivity.class, screen).setup();
        idle(0);
        fragment = (ConsultationRecordFragment) this.screen.get().getSupportFragmentManager().getFragments().get(0);
        list = fragment.getView().findViewById(R.id.list);
        return reply;
    }

    /** The row of {@code title}, drawn by the adapter. */
    private View row(String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.text_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private int position(String account) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (fragment.adapter.getItem(i).account.equals(account)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rowsTapDeleteAndAvatar() {
        NimServer.setUserInfo("b2", "Bob", "/none/bob.png");
        NimServer.send("b2", "a1", "hi");
        NimServer.send("b2", "a1", "there");
        NimServer.send("c3", "a1", "yo");
        assertEquals("3", open("a1", "t1").get("total_unread_count"));
        assertEquals(2, list.getAdapter().getCount());
        View bob = row("Bob");
        ConsultationItem item = fragment.adapter.getItem(position("b2"));
        assertEquals(2, item.unreadCount);
        assertEquals("/none/bob.png", item.avatar);
        assertEquals("there", ((TextView) bob.findViewById(R.id.text_info)).getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(item.time)),
                ((TextView) bob.findViewById(R.id.text_time)).getText().toString());
        row("c3");
        assertEquals(1, fragment.adapter.getItem(position("c3")).unreadCount);
        assertNull(fragment.adapter.getItem(position("c3")).avatar);

        NimServer.send("d4", "a1", "new");
        idle(100);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(bob, position("b2"), 0);
        idle(0);
        Intent chat = app.getNextStartedActivity();
        assertEquals("b2", chat.getStringExtra("account"));
        NimServer.send("e5", "a1", "still online");
        idle(200);
        assertEquals(4, list.getAdapter().getCount());
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ArrayList<View> found = new ArrayList<>();
        chatScreen.getWindow().getDecorView().findViewsWithText(found, chatScreen.getString(R.string.im_card), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals("Bob", app.getNextStartedActivity().getStringExtra("name"));

        row("c3").findViewById(R.id.img_avatar).performClick();
        Intent cardIntent = app.getNextStartedActivity();
        assertEquals(IMCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        assertEquals("c3", cardIntent.getStringExtra("id"));
        assertEquals("c3", cardIntent.getStringExtra("name"));
        assertTrue(AppStart.texts(Robolectric.buildActivity(IMCardActivity.class, cardIntent).setup().get()
                .getWindow().getDecorView()).contains("c3"));

        int c3 = position("c3");
        list.getOnItemLongClickListener().onItemLongClick(list, row("c3"), c3, c3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_operating), shadowOf(dialog).getTitle());
        NimServer.send("f6", "a1", "while the dialog is open");
        idle(200);
        shadowOf(dialog).clickOnItem(0);
        idle(0);
        assertEquals(-1, position("c3"));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(4, NIMClient.getService(MsgService.class).queryRecentContactsBlock().size());
    }

    @Test
    public void emptyView() {
        open("a1", "t1");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertTrue(list.getEmptyView().isShown());
    }

    @Test
    public void publicCalls() {
        NimServer.send("b2", "a1", "hi");
        open("a1", "t1");
        fragment.observeRecentContacts();
        NimServer.send("c3", "a1", "yo");
        idle(0);
        assertEquals(2, fragment.adapter.getCount());
        RecentContact newest = NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0);
        assertEquals(newest.getTime(), fragment.adapter.getItem(position(newest.getContactId())).time);

        fragment.clearRecentContacts();
        idle(0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, NIMClient.getService(MsgService.class).queryRecentContactsBlock().size());

        fragment.loginIm("a1", "");
        idle(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conn_error), AppStart.texts(ShadowToast.getLatestToast().getView()));

        NimUIKit.setAccount(null);
        fragment.startChat("b2", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_logined), AppStart.texts(ShadowToast.getLatestToast().getView()));
        int toasts = app.getShownToasts().size();
        fragment.getParentFragmentManager().beginTransaction().hide(fragment).commitNow();
        fragment.showToast("hidden");
        assertEquals(toasts, app.getShownToasts().size());
    }

    @Test
    public void observersGoWithTheScreen() {
        open("a1", "t1");
        int withScreen = ImTest.observers();
        for (int i = 0; i < 2; i++) {
            fragment.loginIm("a1", "t1");
            fragment.loginAndGotoChat("a1", "t1", "b2", "");
        }
        assertEquals(withScreen + 2, ImTest.observers());
        screen.destroy();
        assertEquals(withScreen - 1, ImTest.observers());
        // a status change after the screen is gone reaches no fragment
        NimServer.login(new LoginInfo("a1", ""));
        idle(0);
    }
}
