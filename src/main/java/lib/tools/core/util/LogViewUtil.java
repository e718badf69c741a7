package lib.tools.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirarel.qimopei.util.AppLogger;

/**
 * An overlay on an activity that shows the app's log (AppLogger).
 */
public class LogViewUtil {
    /** Tag of the overlay view. */
    public static final String VIEW_TAG = "LogViewUtil";

    /** Lays the log over {@code activity} (again with the latest lines if it is already there). */
    public static void show(Context context, Activity activity) {
        hide(context, activity);
        TextView logText = new TextView(context);
        logText.setTextColor(Color.GREEN);
        logText.setTextSize(10);
        logText.setText(AppLogger.getText());
        final ScrollView overlay = new ScrollView(context);
        overlay.setTag(VIEW_TAG);
        overlay.setBackgroundColor(0xB0000000);
        overlay.addView(logText);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.post(new Runnable() {
            @Override
            public void run() {
                overlay.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /** Removes the overlay from {@code activity}, if it is there. */
    public static void hide(Context context, Activity activity) {
        View overlay = activity.getWindow().getDecorView().findViewWithTag(VIEW_TAG);
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
