package common.mobile.app.util;

import android.content.Context;
import android.view.View;

/** Same as {@link lib.tools.core.util.LayoutUtil}. */
public class LayoutUtil {

    public static View inflate(Context context, int layoutId) {
        return lib.tools.core.util.LayoutUtil.inflate(context, layoutId);
    }
}
