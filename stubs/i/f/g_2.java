// Stand-in for the JSON library's JSONException (obfuscated name); carries org.json's JSONException message.
package i.f;

public class g_2 extends Exception {

    public g_2(String message) {
        super(message);
    }
}
