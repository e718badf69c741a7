package lib.tools.core.util;

import android.content.Context;

public class DisplayUtil {

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
