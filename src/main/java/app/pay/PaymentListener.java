package app.pay;

/**
 * Told how a payment started through {@link PaymentDispatcher} ended, on the main thread.
 */
public interface PaymentListener {

    /** Paid: the order is the dispatcher's orderId. */
    int PAY_SUCCESS = 1;
    /** Not paid, or the order could not be made. */
    int PAY_FAILED = 2;
    /** The user left the payment. */
    int PAY_CANCELLED = 3;
    /** The server refused the order because the ticket changed (errno -410). */
    int PAY_TICKET_CHANGED = 4;

    /**
     * @param code one of the PAY_ codes
     */
    void onPayResult(int code);
}
