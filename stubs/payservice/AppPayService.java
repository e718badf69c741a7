// Stand-in for an app-to-app payment service (billing): answers unpaid; only a test's own call sets it to paid.
package payservice;

import android.os.Handler;
import android.os.Looper;

public final class AppPayService {
    public static final int PAID = 0;
    public static final int UNPAID = 1;

    /** Receives the result of a pay request on the main thread. */
    public interface ResultListener {
        void onPayResult(int code);
    }

    private static volatile boolean paid;

    private final String appId;

    public AppPayService(String appId) {
        this.appId = appId;
    }

    /** For tests only: later requests are paid (true) or stay unpaid (false, as shipped). */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Sends a pay request for a prepaid order; the result code comes back later on the main thread. */
    public void send(String partnerId, String prepayId, String timestamp, String sign, String pack, String nonce,
                     ResultListener listener) {
        int code = paid && appId != null && prepayId != null ? PAID : UNPAID;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPayResult(code));
    }
}
