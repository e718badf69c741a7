/*
 * Maps Android's active network onto the numeric types listed below and reads the operator code
 * from TelephonyManager. Mobile networks are split into 2G, 3G and 4G by their subtype; anything
 * not matched gives the unknown type.
 */
package com.netease.nrtc.utility.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network facts. Types: 10 unknown, 20 2G, 30 3G, 40 4G, 50 Wi-Fi, 60 Ethernet, 70 none.
 */
public class NetworkUtils {
    private static final int UNKNOWN = 10;
    private static final int NONE = 70;

    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no active network, so the result is 70
        // instead of a NullPointerException.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // An active network that is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 50;
            case ConnectivityManager.TYPE_ETHERNET:
                return 60;
            case ConnectivityManager.TYPE_MOBILE:
                // For example, an LTE connection has subtype NETWORK_TYPE_LTE and comes back as
                // 40, while a subtype not listed below, such as NR, gives 10.
                return mobileType(info.getSubtype());
            default:
                return UNKNOWN;
        }
    }

    /** MCC + MNC of the registered network operator, "" when not known. */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager != null ? manager.getNetworkOperator() : null;
        return operator != null ? operator : "";
    }

    /**
     * Groups TelephonyManager subtypes into generations through fall-through cases; a new subtype
     * must be placed in one of the groups, or it is reported as unknown.
     */
    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 20;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 30;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 40;
            default:
                return UNKNOWN;
        }
    }
}
