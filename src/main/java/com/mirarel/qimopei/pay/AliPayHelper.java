package com.mirarel.qimopei.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import payservice.OrderPayService;

/**
 * Pays an order through the order payment service and reports the outcome once.
 */
public class AliPayHelper {

    public interface PayCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Only the order string is kept; the context is not stored.
     */
    private final String orderInfo;
    private PayCallback callback;

    public AliPayHelper(Context context, String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /** Hands the order to the service off the main thread; the callback runs on the main thread. */
    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the service answers; false counts as failure.
                final boolean paid = OrderPayService.pay(orderInfo);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two callbacks runs per start().
                        if (paid) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
