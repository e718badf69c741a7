// Stand-in for the JSON library's JSONObject (obfuscated names): hands on to org.json.JSONObject.
package i.f;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class i_2 {
    final JSONObject json;

    public i_2() {
        json = new JSONObject();
    }

    public i_2(String source) throws g_2 {
        json = call(() -> new JSONObject(source));
    }

    i_2(JSONObject json) {
        this.json = json;
    }

    /** put */
    public i_2 c(String name, Object value) throws g_2 {
        call(() -> json.put(name, value));
        return this;
    }

    /** put */
    public i_2 b(String name, int value) throws g_2 {
        call(() -> json.put(name, value));
        return this;
    }

    /** put */
    public i_2 b(String name, double value) throws g_2 {
        call(() -> json.put(name, value));
        return this;
    }

    /** optString */
    public String s(String name) {
        return json.optString(name);
    }

    /** getString */
    public String h(String name) throws g_2 {
        return call(() -> json.getString(name));
    }

    /** getInt */
    public int d(String name) throws g_2 {
        return call(() -> json.getInt(name));
    }

    /** optInt */
    public int o(String name) {
        return json.optInt(name);
    }

    /** has */
    public boolean i(String name) {
        return json.has(name);
    }

    /** getJSONObject */
    public i_2 f(String name) throws g_2 {
        return new i_2(call(() -> json.getJSONObject(name)));
    }

    /** getJSONArray */
    public f_2 e(String name) throws g_2 {
        return new f_2(call(() -> json.getJSONArray(name)));
    }

    /** keys */
    public Iterator<String> a() {
        return json.keys();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    interface JsonCall<T> {
        T run() throws JSONException;
    }

    static <T> T call(JsonCall<T> c) throws g_2 {
        try {
            return c.run();
        } catch (JSONException e) {
            throw new g_2(e.getMessage());
        }
    }
}
