// Stand-in for the IM cloud service: an in-process store of accounts, P2P messages, recent contacts and unread counts.
package com.netease.nimlib.sdk;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole "cloud" lives in this process, from {@link #start} (NimUIKit.init, at application start) on.
 * Server-side entries for tests and tries, playing other users: {@link #send} and {@link #setUserInfo}.
 * Observers are called on the main thread, after the call that caused the event has returned.
 */
public final class NimServer {
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    public static final int CODE_OK = 200;
    public static final int CODE_BAD_LOGIN = 400;
    public static final int CODE_NO_USER = 404;
    private static final String CHANNEL_ID = "nim_message";

    static final Services SERVICES = new Services();
    static boolean notificationOn;

    private static Context context;
    private static Handler main;
    /** Account with an open session (live events), null after logout. */
    private static String online;
    /** Account whose data MsgService reads and changes: the kit's account (see NimUIKit.setAccount). */
    private static String local;
    /**
     * Users, mailboxes and recent contacts exist only in these in-process maps, and start empties
     * them. Unlike a real IM server, nothing here outlives the process or reaches another device.
     */
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, List<Message>> mailboxes = new HashMap<>();
    private static final Map<String, Map<String, Recent>> recents = new HashMap<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private static final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();

    private NimServer() {
    }

    /** Starts an empty service for this process. */
    public static synchronized void start(Context appContext) {
        context = appContext.getApplicationContext();
        main = new Handler(Looper.getMainLooper());
        online = null;
        local = null;
        notificationOn = false;
        users.clear();
        mailboxes.clear();
        recents.clear();
        receiveObservers.clear();
        recentObservers.clear();
        statusObservers.clear();
    }

    /** Opens a session for a non-empty account and token; returns CODE_OK or CODE_BAD_LOGIN. */
    public static synchronized int login(LoginInfo info) {
        String account = info.getAccount();
        String token = info.getToken();
        if (account == null || account.isEmpty() || token == null || token.isEmpty()) {
            fire(statusObservers, StatusCode.PWD_ERROR);
            return CODE_BAD_LOGIN;
        }
        online = account;
        local = account;
        user(account);
        fire(statusObservers, StatusCode.LOGINED);
        return CODE_OK;
    }

    /** Ends the session: no more live events. The account's data stays readable until setLocalAccount. */
    public static synchronized void logout() {
        online = null;
    }

    public static synchronized void setLocalAccount(String account) {
        local = account;
    }

    /** Server-side entry: sets the profile the user-info provider answers for an account. */
    public static synchronized void setUserInfo(String account, String name, String avatar) {
        users.put(account, new User(name, avatar));
    }

    public static synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    /**
     * Sends a text from one account to another (also the server-side entry that plays another user):
     * both mailboxes keep it, the receiver's unread count grows, and when the receiver is logged in
     * here its observers are told (and the status bar, if notifications are on and the app is in the
     * background). Returns the sender's copy.
     */
    public static synchronized IMMessage send(String from, String to, String text) {
        long time = System.currentTimeMillis();
        User sender = user(from);
        user(to);
        String nick = sender.name != null && !sender.name.isEmpty() ? sender.name : from;
        Message received = new Message(from, nick, text, time);
        Message sent = new Message(to, nick, text, time);
        mailbox(to).add(received);
        mailbox(from).add(sent);
        Recent old = contacts(to).get(from);
        contacts(to).put(from, new Recent(from, text, time, (old == null ? 0 : old.unread) + 1));
        Recent mine = contacts(from).get(to);
        contacts(from).put(to, new Recent(to, text, time, mine == null ? 0 : mine.unread));
        if (to.equals(online)) {
            List<IMMessage> batch = new ArrayList<>();
            batch.add(received);
            fire(receiveObservers, batch);
            fireRecent(Collections.singletonList(contacts(to).get(from)));
            if (notificationOn && !inForeground()) {
                notifyStatusBar(received);
            }
        } else if (from.equals(online)) {
            fireRecent(Collections.singletonList(contacts(from).get(to)));
        }
        return sent;
    }

    /** The messages of one P2P session in an account's mailbox, oldest first. */
    public static synchronized List<IMMessage> messages(String account, String sessionId) {
        List<IMMessage> list = new ArrayList<>();
        for (Message m : mailbox(account)) {
            if (m.sessionId.equals(sessionId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Marks one session of an account as read. */
    public static synchronized void markRead(String account, String sessionId) {
        Recent r = contacts(account).get(sessionId);
        if (r != null && r.unread != 0) {
            contacts(account).put(sessionId, new Recent(sessionId, r.content, r.time, 0));
            if (account.equals(online)) {
                fireRecent(Collections.singletonList(contacts(account).get(sessionId)));
            }
        }
    }

    private static User user(String account) {
        User u = users.get(account);
        if (u == null) {
            u = new User(null, null);
            users.put(account, u);
        }
        return u;
    }

    private static List<Message> mailbox(String account) {
        List<Message> box = mailboxes.get(account);
        if (box == null) {
            box = new ArrayList<>();
            mailboxes.put(account, box);
        }
        return box;
    }

    private static Map<String, Recent> contacts(String account) {
        Map<String, Recent> map = recents.get(account);
        if (map == null) {
            map = new LinkedHashMap<>();
            recents.put(account, map);
        }
        return map;
    }

    private static List<RecentContact> recentList(String account) {
        List<RecentContact> list = new ArrayList<RecentContact>(contacts(account).values());
        list.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    /** Tells the recent-contact observers the contacts that changed. */
    private static void fireRecent(Collection<? extends RecentContact> changed) {
        fire(recentObservers, new ArrayList<RecentContact>(changed));
    }

    private static <T> void fire(List<Observer<T>> observers, final T event) {
        for (final Observer<T> o : new ArrayList<>(observers)) {
            main.post(() -> o.onEvent(event));
        }
    }

    private static boolean inForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo p : list) {
                if (p.processName.equals(context.getPackageName())) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** A status-bar notification whose tap starts the app's launcher activity with the message. */
    private static void notifyStatusBar(Message msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ArrayList<IMMessage> content = new ArrayList<>();
        content.add(msg);
        open.putExtra(EXTRA_NOTIFY_CONTENT, content);
        int id = msg.sessionId.hashCode();
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nm.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.fromNick)
                .setContentText(msg.content)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    /** The three services of the logged-in account. */
    static final class Services implements MsgService, MsgServiceObserve, AuthServiceObserver {
        @Override
        public int getTotalUnreadCount() {
            synchronized (NimServer.class) {
                int total = 0;
                if (local != null) {
                    for (Recent r : contacts(local).values()) {
                        total += r.unread;
                    }
                }
                return total;
            }
        }

        @Override
        public void clearAllUnreadCount() {
            synchronized (NimServer.class) {
                if (local != null) {
                    for (Recent r : new ArrayList<>(contacts(local).values())) {
                        contacts(local).put(r.contactId, new Recent(r.contactId, r.content, r.time, 0));
                    }
                    if (local.equals(online)) {
                        fireRecent(contacts(local).values());
                    }
                }
            }
        }

        @Override
        public void deleteRecentContact(RecentContact contact) {
            synchronized (NimServer.class) {
                if (local != null) {
                    contacts(local).remove(contact.getContactId());
                }
            }
        }

        @Override
        public List<RecentContact> queryRecentContactsBlock() {
            synchronized (NimServer.class) {
                return local == null ? null : recentList(local);
            }
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            register(receiveObservers, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            register(recentObservers, observer, register);
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            register(statusObservers, observer, register);
        }

        private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
            synchronized (NimServer.class) {
                if (register) {
                    observers.add(observer);
                } else {
                    observers.remove(observer);
                }
            }
        }
    }

    private static final class Message implements IMMessage {
        private static final long serialVersionUID = 1L;
        final String sessionId;
        final String fromNick;
        final String content;
        final long time;

        Message(String sessionId, String fromNick, String content, long time) {
            this.sessionId = sessionId;
            this.fromNick = fromNick;
            this.content = content;
            this.time = time;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }
    }

    private static final class Recent implements RecentContact {
        final String contactId;
        final String content;
        final long time;
        final int unread;

        Recent(String contactId, String content, long time, int unread) {
            this.contactId = contactId;
            this.content = content;
            this.time = time;
            this.unread = unread;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    private static final class User implements NimUserInfo {
        final String name;
        final String avatar;

        User(String name, String avatar) {
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
