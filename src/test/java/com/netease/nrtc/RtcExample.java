/*
 * create gives each engine a dynamic-proxy event handler that writes every callback as a line to
 * one shared log list. call then drives join, wait, leave and dispose in sequence. Steps are
 * ordered only by waiting for log prefixes: await idles the main looper and scans the list until a
 * matching line appears or ten seconds pass. RtcMediaTest reuses create, config and await.
 */
package com.netease.nrtc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nrtc.engine.impl.RtcEngineImpl;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Example caller of the RTC engine: engines 1..N (-Drtc.engines, default 1) join channel 1001, wait for the call,
 * then leave one by one and are disposed; every event is printed as "uid: event(args)".
 * Run: mvn -B -q -o test -Dtest=RtcExample [-Drtc.engines=2]
 */
@RunWith(RobolectricTestRunner.class)
public class RtcExample {
    @Test
    public void run() throws Exception {
        // Integer.getInteger reads the system property and falls back to 1 when it is unset or not
        // a number.
        call(Integer.getInteger("rtc.engines", 1), 1001L);
    }

    /** The call; returns the printed lines (API calls and events) in order. */
    public static List<String> call(int count, long channel) throws Exception {
        List<String> log = new ArrayList<>();
        List<RtcEngineImpl> engines = new ArrayList<>();
        // Each engine joins and waits for its own call setup before the next one is created, so
        // join order follows uid order.
        for (int uid = 1; uid <= count; uid++) {
            RtcEngineImpl engine = create(uid, log);
            engines.add(engine);
            int result = engine.joinChannel(config(channel, uid), SystemClock.elapsedRealtime());
            print(log, uid + ": joinChannel = " + result);
            // The prefix includes 200 as the first argument, so a join reported with any other
            // code does not match.
            await(log, uid + ": onJoinedChannel(200,");
            await(log, uid + ": onCallEstablished");
        }
        // Every engine must see every other one join; with two engines this waits for "1:
        // onUserJoined(2)" and "2: onUserJoined(1)".
        for (int uid = 1; uid <= count; uid++) {
            for (int other = 1; other <= count; other++) {
                if (other != uid) {
                    await(log, uid + ": onUserJoined(" + other + ")");
                }
            }
        }
        for (int uid = 1; uid <= count; uid++) {
            print(log, uid + ": leaveChannel = " + engines.get(uid - 1).leaveChannel());
            await(log, uid + ": onLeaveChannel");
            // Once uid has left, only higher uids are still in the channel, so only they are
            // awaited. With three engines, leaving 1 waits for 2 and 3, and leaving 2 waits for 3.
            for (int other = uid + 1; other <= count; other++) {
                await(log, other + ": onUserLeave(" + uid + ",");
            }
        }
        // Engines are disposed only after all of them have left.
        for (int uid = 1; uid <= count; uid++) {
            print(log, uid + ": dispose = " + engines.get(uid - 1).dispose());
        }
        return log;
    }

    /** An engine whose event handler prints (and logs) each event. */
    public static RtcEngineImpl create(long uid, List<String> log) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IRtcEventHandler handler = (IRtcEventHandler) Proxy.newProxyInstance(IRtcEventHandler.class.getClassLoader(),
                new Class<?>[] {IRtcEventHandler.class}, (proxy, method, args) -> {
                    // Object methods are answered apart from events: equals by identity, hashCode
                    // by identity hash, and toString as "handler " plus the uid.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy)
                                : "handler " + uid;
                    }
                    // Callbacks that return boolean get true and are not logged.
                    if (method.getReturnType() == boolean.class) {
                        return true;
                    }
                    StringBuilder sb = new StringBuilder(uid + ": " + method.getName() + "(");
                    for (int i = 0; args != null && i < args.length; i++) {
                        Object arg = args[i];
                        // Null, numbers, strings, booleans and collections print by value; any
                        // other argument prints its simple class name, so lines stay comparable by
                        // prefix.
                        boolean plain = arg == null || arg instanceof Number || arg instanceof CharSequence
                                || arg instanceof Boolean || arg instanceof java.util.Collection;
                        sb.append(i > 0 ? "," : "").append(plain ? arg : arg.getClass().getSimpleName());
                    }
                    print(log, sb.append(")").toString());
                    return null;
                });
        // Each engine gets its own log path built from its uid.
        return new RtcEngineImpl(context, "example-app-key", handler, false, 0,
                context.getFilesDir() + "/rtc-log-" + uid, null);
    }

    public static RtcConfig config(long channel, long uid) {
        RtcConfig config = new RtcConfig();
        config.channel = channel;
        config.userId = uid;
        return config;
    }

    /** Runs the main looper (where events arrive) until a line starting with the prefix is logged. */
    public static void await(List<String> log, String prefix) throws InterruptedException {
        // The limit is wall-clock time, because engine events may come from other threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Events posted to the main looper run only when it is idled, so it is idled on every
            // pass before the log is scanned.
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : log) {
                if (line.startsWith(prefix)) {
                    return;
                }
            }
            // The short sleep gives engine threads time to post more events between passes.
            Thread.sleep(10);
        }
        // On timeout the whole log is included, to show which events did arrive.
        throw new AssertionError("no \"" + prefix + "\" in " + log);
    }

    private static void print(List<String> log, String line) {
        System.out.println(line);
        log.add(line);
    }
}
