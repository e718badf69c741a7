// Stand-in for the Flutter v1 embedding's EventChannel.
package d.a.d.a;

public class f_2 {
    private final BinaryMessenger messenger;
    private final String name;

    public f_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that is told when the Dart side listens and cancels. */
    public void a(d_2 handler) {
        messenger.setStreamHandler(name, handler);
    }

    /** StreamHandler. */
    public interface d_2 {
        void onListen(Object arguments, b_2 events);

        void onCancel(Object arguments);
    }

    /** EventSink: {@code a(event)} sends one event. */
    public interface b_2 {
        /**
         * Lacks Flutter EventSink's error and endOfStream.
         */
        void a(Object event);
    }
}
