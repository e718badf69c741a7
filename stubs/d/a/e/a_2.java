// Stand-in for the Flutter v1 embedding's GeneratedPluginRegistrant: this app bundles no Flutter plugins.
package d.a.e;

import android.util.Log;

public class a_2 {

    /** Registers the generated plugins with the activity: there are none to register. */
    public static void b(d.a.c.a_2 registry) {
        Log.i("GeneratedPluginRegistrant", "no plugins to register for " + registry.getClass().getSimpleName());
    }
}
