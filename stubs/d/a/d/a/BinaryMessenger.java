// Stand-in for the Flutter v1 embedding's BinaryMessenger: the registry of channel handlers (objects, no codec).
package d.a.d.a;

/** Where method and event channels register their handlers by channel name. */
public interface BinaryMessenger {

    void setMethodCallHandler(String channel, m.c_2 handler);

    void setStreamHandler(String channel, f_2.d_2 handler);
}
