package com.mirarel.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences, and values shared between screens.
 */
public class AppConfig {
    private static final String PREFS_NAME = "app_config";

    /** Base URL of the content server (start image etc.); the system property app.cs_url points it elsewhere. */
    public static String CS_URL = System.getProperty("app.cs_url", "http://cs.app-host.example");

    /** Interface language chosen by the user ("zh", "zh-cn" or other = English). */
    public static String language;
    /** IM account and token. */
    public static String imAccount;
    public static String imToken;

    /** Time of the last WeChat pay result (0 = none pending). */
    public static long lastSyncTime;
    /** Result code of the last WeChat pay (0 = success). */
    public static int launchCount;

    public static void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        language = prefs.getString("language", language);
        imAccount = prefs.getString("im_account", imAccount);
        imToken = prefs.getString("im_token", imToken);
    }

    public static void savePreferences(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("language", language)
                .putString("im_account", imAccount)
                .putString("im_token", imToken)
                .apply();
    }
}
