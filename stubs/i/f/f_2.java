// Stand-in for the JSON library's JSONArray (obfuscated names): hands on to org.json.JSONArray.
package i.f;

import org.json.JSONArray;

public class f_2 {
    private final JSONArray array;

    f_2(JSONArray array) {
        this.array = array;
    }

    /** length */
    public int a() {
        return array.length();
    }

    /** getJSONObject */
    public i_2 f(int index) throws g_2 {
        return new i_2(i_2.call(() -> array.getJSONObject(index)));
    }
}
