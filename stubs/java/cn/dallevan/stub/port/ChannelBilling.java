package cn.dallevan.stub.port;

/**
 * Stand-in for the channel's billing: a charge answers unpaid unless a test set it to paid.
 */
public class ChannelBilling {

    private static boolean paid;
    private static String lastOrderId;
    private static int lastAmount;

    /**
     * Only a test calls this; nothing in the port or the SDK does.
     */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Charges the order and answers whether it was paid.
     */
    public static synchronized boolean charge(String orderId, int amount) {
        lastOrderId = orderId;
        lastAmount = amount;
        return paid;
    }

    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    public static synchronized int lastAmount() {
        return lastAmount;
    }
}
