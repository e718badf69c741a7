// Stand-in for the Flutter v1 embedding's MethodCall: method name and arguments.
package d.a.d.a;

public class l {
    /** Method name. */
    public final String a;
    /** Arguments. */
    public final Object b;

    public l(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    /** The arguments. */
    @SuppressWarnings("unchecked")
    public <T> T a() {
        return (T) b;
    }
}
