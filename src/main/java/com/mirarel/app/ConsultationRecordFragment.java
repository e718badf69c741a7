/*
 * Shows the user's recent IM conversations in a list and keeps that list current. The inner
 * ConsultationAdapter holds ConsultationItem rows built from the SDK's recent contacts.
 * loadRecentContacts rebuilds every row when the view is created, on each resume and 100 ms after
 * incoming messages, while observeRecentContacts replaces only the contacts it is given. A tap
 * opens a peer-to-peer chat through loginAndGotoChat, which logs in first when the kit reports no
 * account, and a long press offers to delete the conversation. Observers are kept in fields so a
 * new registration can replace the old one and be removed in onDestroyView or onDestroy.
 */
package com.mirarel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import common.mobile.app.util.DisplayUtil;
import common.mobile.app.util.LayoutUtil;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.mirarel.qimopei.im.ChatAction;
import com.mirarel.qimopei.view.RedNumLayout;
import com.mirarel.qimopei.view.ConsultationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The adapter field is set in onCreateView, so loadRecentContacts, observeRecentContacts and
 * clearRecentContacts need the view to have been created first.
 */
public class ConsultationRecordFragment extends Fragment {
    private static final String TAG = "ConsultationRecordFragm";
    /**
     * A new adapter is made in each onCreateView; observers and dialog callbacks reach it through
     * this field, so they act on the latest list.
     */
    ConsultationAdapter adapter;
    private ListView listView;
    /**
     * Created on the thread that constructs the fragment; it only posts the delayed reload that
     * follows incoming messages.
     */
    Handler handler = new Handler();
    Locale locale;
    // The registered IM observers, removed when the view or the fragment goes.
    Observer<List<IMMessage>> messageObserver;
    /**
     * Set by loginIm and kept so the next call to loginIm and onDestroy can unregister this same
     * instance.
     */
    Observer<StatusCode> statusObserver;
    /**
     * Set by loginAndGotoChat and kept so the next call and onDestroy can unregister this same
     * instance.
     */
    Observer<StatusCode> chatStatusObserver;
    /**
     * Shows a short centered toast built from the toast_view layout. When the fragment is not
     * visible (not added, hidden or without an attached view) the message is dropped, so login
     * callbacks that arrive after the user leaves show nothing.
     */
    public void showToast(String word) {
        if(ConsultationRecordFragment.this.isVisible()) {
            LinearLayout view = (LinearLayout) LayoutUtil.inflate(getContext(), R.layout.toast_view);
            TextView textView = view.findViewById(R.id.toast_text);
            textView.setText(word);
            Toast toast = new Toast(getContext());

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);

            toast.show();
        }
    }

    /**
     * Starts an asynchronous login and records the outcome only in the static
     * MainActivity.imLoggedIn flag: true on success, false on failure or exception. Nothing is
     * shown to the user from these callbacks.
     */
    public void loginIm(String account,String token){
        Log.i(TAG, "loginIM: 登陆网易云信："+account);
        LoginInfo loginInfo = new LoginInfo(account, token);
        NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                Log.i(TAG, "onSuccess: 网易云信登陆成功"+param.getAccount());
                MainActivity.imLoggedIn=true;
            }

            @Override
            public void onFailed(int code) {
                Log.i(TAG, "onFailed: 网易云信登陆失败"+code);
                MainActivity.imLoggedIn=false;
            }

            @Override
            public void onException(Throwable exception) {
                Log.i(TAG, "onException: 网易云信登陆出错"+exception);
                MainActivity.imLoggedIn=false;
            }
        });

        // Passing true registers the observer. The one of an earlier call is removed first, and
        // onDestroy removes the last one.
        if (statusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Only status codes after which the SDK will not log in again by itself clear the flag
            // and show conn_error; every other status change is ignored.
            if (code.wontAutoLogin()) {
                showToast(getResources().getString(R.string.conn_error));
                Log.i(TAG, "onEvent: 网易云信连接出错");
                MainActivity.imLoggedIn=false;
            }
        }
    }, true);
    }
    /**
     * Registers a listener that merges changed conversations into the list. For example, with rows
     * [A, B, C] and a change for B, B's old row is removed and a new one is put first, giving [B',
     * A, C].
     */
    public void observeRecentContacts(){
        Observer<List<RecentContact>> msgObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> recentContacts) {
                Log.i(TAG, "onEvent: 会话变更");
                ArrayList<ConsultationItem> items= new ArrayList<ConsultationItem>();
                for (int i = 0; i < recentContacts.size(); i++)
                {
                    RecentContact r = recentContacts.get(i);
                    // Only the contacts that changed are passed in: their old rows are dropped here.
                    adapter.removeAccount(r.getContactId());
                    Log.i(TAG, String.format("onResult: 联系人id：%s 未读消息条数：%d，消息内容：%s，时间：%s", r.getContactId(), r.getUnreadCount(), r.getContent(), r.getTime()));
                    ConsultationItem item = new ConsultationItem();
                    item.contact = r;
                    item.name = r.getContactId();
                    item.account = r.getContactId();
                    item.unreadCount = r.getUnreadCount();
                    item.content = r.getContent();
                    item.time=r.getTime();

                    // getUserInfo answers synchronously from what the provider already holds; on
                    // null the row keeps the contact id as its name and gets no avatar.
                    UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(r.getContactId());
                    if(userInfo!=null) {
                        item.avatar = userInfo.getAvatar();
                        item.name=userInfo.getName();
                    }
                    items.add(item);
                }
                // The changed contacts go on top of the rows that stay.
                items.addAll(adapter.items);

                adapter.setItems(items);
                adapter.notifyDataSetChanged();

            }
        };

        // Passing true registers the observer. Every change updates the rows of the contacts passed
        // in.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(msgObserver, true);
    }

    /**
     * Deletes each listed conversation from the SDK's recent contacts, skipping null rows, then
     * empties the local list.
     */
    public void clearRecentContacts(){
        for(int i=0;i<adapter.getCount();++i){
            ConsultationItem item = adapter.getItem(i);
            if(item!=null){
                NIMClient.getService(MsgService.class).deleteRecentContact(item.contact);
            }
        }
        // The local rows are cleared only after the loop, because the loop reads each contact from
        // them by index.
        adapter.clear();
        adapter.notifyDataSetChanged();
    }
    /**
     * Rebuilds the whole list from queryRecentContactsBlock, a blocking query, in the order the
     * SDK returns. Each row first uses the contact id as its name. User info then arrives through
     * one callback per row, and each callback writes into its own row object and redraws.
     */
    public void loadRecentContacts(){
        List<RecentContact> recentSessions = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        if ( null == recentSessions )
        {
            // A null result leaves the current rows in place.
            return ;
        }
        ArrayList<ConsultationItem> items= new ArrayList<ConsultationItem>();
        ArrayList<String> accounts = new ArrayList<String>();
        for (int i = 0; i < recentSessions.size(); i++)
        {
            RecentContact r = recentSessions.get(i);
            Log.i(TAG, String.format("onResult: 联系人id：%s  未读消息条数：%d，消息内容：%s，时间：%d", r.getContactId(), r.getUnreadCount(), r.getContent(), r.getTime()));
            ConsultationItem item = new ConsultationItem();
            item.contact = r;
            item.name = r.getContactId();
            item.account = r.getContactId();
            accounts.add(item.account);
            item.unreadCount = r.getUnreadCount();
            item.content = r.getContent();
            item.time=r.getTime();
            items.add(item);

        }
        // Each callback holds its own item. If the list is rebuilt before a reply arrives, that
        // update goes to a row object that is no longer shown.
        for(int i=0;i<items.size();++i) {
            final ConsultationItem item = items.get(i);
            NimUIKit.getUserInfoProvider().getUserInfoAsync(item.account, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success,final NimUserInfo nimUserInfo, int code) {

                    if (nimUserInfo == null)
                        return;
                    String name = nimUserInfo.getName();
                    // A null, empty or single-space name keeps the contact id as the title; the
                    // avatar is set in every case.
                    if (name == null || name.length() == 0||name.equals(" ")) {
                    }
                    else
                    {
                        item.name = nimUserInfo.getName();
                    }
                    item.avatar = nimUserInfo.getAvatar();

                    Log.i(TAG, "onResult: 公司名字：" + item.name + ",公司账号：" + item.account+"，头像：%s"+item.avatar);

                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The new list is installed without waiting for the user info callbacks, so rows appear at
        // once with their ids and then pick up names as replies arrive.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutUtil.inflate(getContext(),R.layout.fragment_consult);
        listView = rootView.findViewById(R.id.list);
        adapter = new ConsultationAdapter(this.getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConsultationItem item = adapter.getItem(position);
                if(item!=null){
                    // Opens the chat with the row's account using the app's stored IM credentials;
                    // toWho is passed as an empty string.
                    loginAndGotoChat(AppConfig.imAccount,AppConfig.imToken,item.account,"");
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Context context=view.getContext();
                // The row's contact is taken now, as the list may be reloaded while the dialog is open.
                final ConsultationItem item = adapter.getItem(position);
                String []strings = {context.getString(R.string.clear_consult)};
                // The dialog's single list entry deletes the conversation. The positive button is
                // labelled as cancel and only closes the dialog, and the dialog is cancelable, so
                // back also closes it.
                AlertDialog dialogBothers = new android.app.AlertDialog.Builder(view.getContext()).
                        setTitle(getResources().getString(R.string.dialog_operating)).setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(item!=null){
                            // The conversation is deleted in the SDK first, then every local row
                            // of that account is dropped, so the list changes without a reload.
                            NIMClient.getService(MsgService.class).deleteRecentContact(item.contact);
                            adapter.removeAccount(item.account);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).setCancelable(true).setPositiveButton(context.getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
                dialogBothers.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // createEmptyView adds its view to the list's parent, so it must run after the list has
        // been found in rootView.
        listView.setEmptyView(createEmptyView());
        loadRecentContacts();
        // Registers the incoming-message observer on each view creation; onDestroyView removes it.
        observeIncomingMessages();
        return rootView;
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (statusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        }
        if (chatStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(chatStatusObserver, false);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        loadRecentContacts();
    }
    /**
     * Builds a centered 90dp image above the no_data label, which the ListView shows in place of
     * rows while the adapter is empty.
     */
    View createEmptyView(){
        LinearLayout emptyView=new LinearLayout(this.getContext());
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ImageView imgEmpty=new ImageView(this.getContext());
        imgEmpty.setImageResource(R.drawable.none);
        emptyView.addView(imgEmpty, DisplayUtil.dp2px(this.getContext(),90),DisplayUtil.dp2px(this.getContext(),90));
        TextView text=new TextView(this.getContext());
        text.setText(R.string.no_data);
        emptyView.addView(text);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        return emptyView;
    }
    /**
     * The observer only logs the messages and schedules a full reload 100 ms later, rather than
     * editing rows; the reload brings in new unread counts and contents.
     */
    void observeIncomingMessages(){
        Observer<List<IMMessage>> incomingMessageObserver =
                new Observer<List<IMMessage>>() {
                    @Override
                    public void onEvent(List<IMMessage> messages) {
                        for (IMMessage msg : messages){
                            Log.i(TAG, "onEvent: 收到消息" +msg.getFromNick()+" "+msg.getContent() );
                        }
                        if(handler!=null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadRecentContacts();
                                }
                            }, 100);
                        }
                    }
                };
        // Stored so that onDestroyView can unregister this exact instance.
        messageObserver = incomingMessageObserver;
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
    }
    /**
     * Opens a peer-to-peer chat with account and adds one ChatAction to the chat's action area.
     */
    public void startChat(String account,String name) {
        SessionCustomization customization = new SessionCustomization();
//扩充功能区
        ArrayList<BaseAction> actions = new ArrayList<BaseAction>();
        ChatAction caiWu = new ChatAction();

        actions.add(caiWu);
        customization.actions = actions;//扩充功能区

        String currentAccount = NimUIKit.getAccount();
        // The chat opens only when the kit reports a logged-in account; otherwise the user sees
        // not_logined.
        if (currentAccount != null) {
            Log.i(TAG, "网易云信 打开聊天窗口");
            NimUIKit.startChatting(getContext(), account, SessionTypeEnum.P2P, customization, null);
        }
        else
        {
            showToast(getResources().getString(R.string.not_logined));
        }
    }
    /**
     * imaccid and token are the local user's credentials, account is the peer whose chat opens,
     * and toWho is passed on to startChat as its name argument.
     */
    public void loginAndGotoChat(String imaccid, String token , final String account, final String toWho){
        Log.i(TAG, "loginIMAndGotoChat: 登陆网易云信并跳转聊天：account="+imaccid
                +" sessionId="+account+" message="+toWho);

        // Branches on whether the kit reports an account: its session is kept for the chat. If none
        // is reported, it ends any old session, logs in with the given credentials and opens the
        // chat only on success.
        String currentAccount = NimUIKit.getAccount();
        if(currentAccount!=null){
           startChat(account,toWho);
            Log.i(TAG, "进入客服");
        }else {
            Log.i(TAG, "loginIMAndGotoChat: 重新登陆：account="+imaccid
                    +" sessionId="+account);
            LoginInfo loginInfo = new LoginInfo(imaccid, token);
            NimUIKit.logout();
            NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    Log.i(TAG, "onSuccess: 网易云信登陆成功"+param.getAccount());
                    // The chat is opened from the login callback, so a failed login leaves the
                    // user on the list with a toast that shows the code or message.
                    startChat(account,toWho);
                    Log.i(TAG, "onSuccess: 添加咨询记录");

                }

                @Override
                public void onFailed(int code) {
                    Log.i(TAG, "onFailed: 网易云信登陆失败"+code);
                    showToast("im login error："+code);
                }

                @Override
                public void onException(Throwable exception) {
                    Log.i(TAG, "onException: 网易云信登陆出错"+exception);
                    showToast("im login error："+exception.getMessage());
                }
            });
        }

        // Registers a status observer in place of the one of an earlier call. The result of
        // wontAutoLogin() is not used here.
        if (chatStatusObserver != null) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(chatStatusObserver, false);
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(chatStatusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                code.wontAutoLogin();
            }
        }, true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // do nothing.
    }

    /**
     * Holds the list rows. Callers change them through setItems, clear or removeAccount and must
     * call notifyDataSetChanged themselves afterwards.
     */
    class ConsultationAdapter extends BaseAdapter
    {
        ArrayList<ConsultationItem> items;
        Activity activity;
        public ConsultationAdapter(Activity activity) {
            this.activity = activity;
            this.items = new ArrayList<ConsultationItem>();
        }
        public void setItems(ArrayList<ConsultationItem> data)
        {
            // Keeps a reference to the given list, so later changes to that list show up in the
            // adapter.
            this.items = data;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id refers to a different row once rows are
            // added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null)
            {
                view = convertView;
            }
            else
            {
                view = LayoutUtil.inflate(activity, R.layout.list_item_consult);
            }
            final RedNumLayout layoutReadNum = view.findViewById(R.id.layout_readnum);
            // Puts the badge at the top-right corner before the count is drawn.
            layoutReadNum.setOrizonal(RedNumLayout.ORIZONAL_RIGHT);
            ImageView imgAvatar = view.findViewById(R.id.img_avatar);
            TextView txtTitle = view.findViewById(R.id.text_title);
            TextView txtTime = view.findViewById(R.id.text_time);
            TextView txtContent = view.findViewById(R.id.text_info);
            final ConsultationItem item = getItem(position);
            layoutReadNum.setNum(item.unreadCount);
            layoutReadNum.setDrawNum(true);
            layoutReadNum.setHighLightPadding(DisplayUtil.dp2px(activity,12));
            txtTitle.setText(item.name);
            txtContent.setText(item.content);
            // Glide is not started for a finishing activity.
            if(!activity.isFinishing()) {
                Glide.with(activity).load(item.avatar).b(R.drawable.nim_avatar_default).into(imgAvatar);
            }
            // Shows only hours and minutes of the millisecond time in the default time zone, so an
            // older message looks the same as one from today.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            txtTime.setText( sdf.format(new Date(item.time)));
            // A new listener is set on every bind, so a recycled row opens the card of the item it
            // now shows.
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {onClickAvatar(item.account, item.name, item.avatar);
                }
            });
            return view;
        }

        /**
         * Opens IMCardActivity with the row's account, name and avatar as extras under the keys
         * id, name and avatar.
         */
        void onClickAvatar(String id,String name,String avatar){
            Intent intent = new Intent(activity,IMCardActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("name",name);
            intent.putExtra("avatar",avatar);
            activity.startActivity(intent);
        }

        public void clear() {
            items.clear();
        }


        @Override
        public ConsultationItem getItem(int position) {

            return items.get(position);
        }
        public void removeItem(int position)
        {
            items.remove(position);
        }
        /**
         * Walks from the end so that a removal does not shift rows still to be checked. For
         * example, removing A from [A, B, A] checks indexes 2, 1 and 0 and leaves [B].
         */
        public void removeAccount(String account)
        {
            // Removes the rows of one contact, wherever they are now.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).account.equals(account)) {
                    removeItem(i);
                }
            }
        }
    }
}
