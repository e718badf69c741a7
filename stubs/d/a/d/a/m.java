// Stand-in for the Flutter v1 embedding's MethodChannel.
package d.a.d.a;

public class m {
    private final BinaryMessenger messenger;
    private final String name;

    public m(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of this channel's calls. */
    public void a(c_2 handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Handles the calls that arrive on a channel. */
    public interface c_2 {
        void onMethodCall(l call, d_2 result);
    }

    /** The reply to one call: {@code a(value)} = success, {@code a(code, message, details)} = error, {@code a()} = not implemented. */
    public interface d_2 {
        void a(Object result);

        void a(String code, String message, Object details);

        void a();
    }
}
