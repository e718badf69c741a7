// Stand-in for the Flutter v1 embedding's FlutterView: the view Dart draws in, and the messenger of its channels.
package d.a.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import d.a.d.a.BinaryMessenger;
import d.a.d.a.f_2;
import d.a.d.a.l;
import d.a.d.a.m;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the channel handlers by name. {@link #invokeMethod} and {@link #listen} are the Dart
 * side's part: whoever plays Dart (a test, a start harness) calls them on the main thread. Replies and events
 * sent from other threads reach it on the main thread.
 */
public class FlutterView extends FrameLayout implements BinaryMessenger {
    private final Map<String, m.c_2> methodHandlers = new HashMap<>();
    private final Map<String, f_2.d_2> streamHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMethodCallHandler(String channel, m.c_2 handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, f_2.d_2 handler) {
        streamHandlers.put(channel, handler);
    }

    /** Calls {@code method} on the method channel {@code channel}; the reply goes to {@code reply}. */
    public void invokeMethod(String channel, String method, Object arguments, final m.d_2 reply) {
        m.c_2 handler = methodHandlers.get(channel);
        m.d_2 result = new m.d_2() {
            @Override
            public void a(Object value) {
                onMain(() -> reply.a(value));
            }

            @Override
            public void a(String code, String message, Object details) {
                onMain(() -> reply.a(code, message, details));
            }

            @Override
            public void a() {
                onMain(() -> reply.a());
            }
        };
        if (handler == null) {
            result.a();
        } else {
            try {
                // Unlike Flutter, the arguments arrive as the same object, not decoded by a codec.
                handler.onMethodCall(new l(method, arguments), result);
            } catch (RuntimeException e) {
                // as the engine does: the failed call gets an error reply, and the app goes on
                Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
                result.a("error", e.getMessage(), null);
            }
        }
    }

    /** Listens on the event channel {@code channel}; its events go to {@code listener}. */
    public void listen(String channel, Object arguments, final f_2.b_2 listener) {
        f_2.d_2 handler = streamHandlers.get(channel);
        if (handler == null) {
            // Flutter answers a missing handler with an empty reply; this stub throws instead.
            throw new IllegalStateException("No stream handler on " + channel);
        }
        handler.onListen(arguments, event -> onMain(() -> listener.a(event)));
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
