package com.mirarel.qimopei.pay;

import android.content.Context;

import com.mirarel.app.AppConfig;

import payservice.AppPayService;

/**
 * Sends a pay request to the app payment service. Its result is kept in AppConfig (lastSyncTime = when,
 * launchCount = result code, 0 = paid), which MainActivity.onResume turns into the eventPay event.
 */
public class WxPayHelper {
    private final AppPayService service;

    public WxPayHelper(Context context, String appId) {
        // One service per helper, made for the given app id.
        service = new AppPayService(appId);
    }

    public void pay(String appid, String partnerid, String prepayid, String timestamp, String sign, String pack,
                    String noncestr) {
        // The result arrives later through the listener; pay() itself returns at once.
        service.send(partnerid, prepayid, timestamp, sign, pack, noncestr, new AppPayService.ResultListener() {
            @Override
            public void onPayResult(int code) {
                // The code is stored before the time, so once lastSyncTime is non-zero the
                // matching code is already in place.
                AppConfig.launchCount = code;
                AppConfig.lastSyncTime = System.currentTimeMillis();
            }
        });
    }
}
