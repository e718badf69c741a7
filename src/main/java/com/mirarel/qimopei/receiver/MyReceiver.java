package com.mirarel.qimopei.receiver;

import android.os.Bundle;

public class MyReceiver {

    /** Every extra of the bundle as "key:value" lines, for the log. */
    public static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
        }
        return sb.toString();
    }
}
