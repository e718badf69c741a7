package lib.tools.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutUtil {

    /** Inflates {@code layoutId} without a parent. */
    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
