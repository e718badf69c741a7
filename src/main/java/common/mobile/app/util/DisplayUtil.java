package common.mobile.app.util;

import android.content.Context;

/** Same as {@link lib.tools.core.util.DisplayUtil}. */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return lib.tools.core.util.DisplayUtil.dpToPx(context, dp);
    }
}
