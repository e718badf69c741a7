// Stand-in for an order payment service (billing): answers unpaid; only a test's own call sets it to paid.
package payservice;

public final class OrderPayService {
    private static volatile boolean paid;

    private OrderPayService() {
    }

    /** For tests only: later orders are paid (true) or stay unpaid (false, as shipped). */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Pays the order and waits for the answer; true when it is paid. Blocks: call it off the main thread. */
    public static boolean pay(String orderInfo) {
        return paid && orderInfo != null && !orderInfo.isEmpty();
    }
}
