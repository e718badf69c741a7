// Stand-in for the Flutter v1 embedding's FlutterActivity: an Activity whose content is the FlutterView.
package d.a.c;

import android.app.Activity;
import android.os.Bundle;

public class a_2 extends Activity {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    /** The FlutterView (the messenger the channels use). */
    public FlutterView f() {
        return flutterView;
    }
}
