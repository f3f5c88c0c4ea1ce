package cn.dallevan.stub.port;

/**
 * Stand-in for the channel's billing: a charge answers unpaid unless a test set it to paid.
 */
public class ChannelBilling {

    private static boolean paid;

    /**
     * Only a test calls this; nothing in the port or the SDK does.
     */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Charges the order the port was handed and answers whether it was paid.
     */
    public static synchronized boolean charge() {
        return paid;
    }
}
