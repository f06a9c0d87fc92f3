// Stand-in for the payment SDKs (WeChat Pay, Alipay, PayPal), which can't be had here: the app
// hands each order to pay and gets the SDK's answer back. Every payment answers unpaid; only a
// test's own call to answerPaid makes the next one answer paid.
package stub.pay;

import android.content.Context;

public final class Billing {

    /** The SDK's answer: paid or not, and the payment's transaction id when paid. */
    public static final class Answer {
        public final boolean paid;
        public final String transactionId;

        Answer(boolean paid, String transactionId) {
            this.paid = paid;
            this.transactionId = transactionId;
        }
    }

    private static boolean nextPaid;

    private Billing() {
    }

    /**
     * For tests: the next payment answers paid.
     */
    public static synchronized void answerPaid() {
        nextPaid = true;
    }

    /**
     * Pays an order, as the SDK of the pay way would (it blocks until the SDK answers).
     *
     * @param payWay       1 WeChat Pay, 2 Alipay, 3 PayPal
     * @param tradeNo      the app's number for this payment
     * @param currencyType the movement's currency type (3 Hong Kong dollars, else yuan)
     */
    public static synchronized Answer pay(Context context, int payWay, String tradeNo, String subject,
            double amount, int currencyType) {
        boolean paid = nextPaid;
        nextPaid = false;
        return new Answer(paid, paid ? payWay + "-" + tradeNo : null);
    }
}
