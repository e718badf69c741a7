package com.mirarel.app;

import android.content.Context;

import lib.tools.core.util.PrefHelper;

/**
 * App settings kept in the app's preferences (PrefHelper), and values shared between screens.
 */
public class AppConfig {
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

    /**
     * Keys here must match those written in savePreferences.
     */
    public static void loadPreferences(Context context) {
        PrefHelper prefs = new PrefHelper(context);
        language = prefs.put("language", null);
        imAccount = prefs.put("im_account", null);
        imToken = prefs.put("im_token", null);
    }

    /**
     * All three values are written before the single apply(), so they are stored together.
     */
    public static void savePreferences(Context context) {
        PrefHelper prefs = new PrefHelper(context);
        prefs.set("language", language);
        prefs.set("im_account", imAccount);
        prefs.set("im_token", imToken);
        prefs.apply();
    }
}
