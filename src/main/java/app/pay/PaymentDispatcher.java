package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zebra.android.bo.Gift;
import com.zebra.android.bo.MovementSignUpInfo;
import com.zebra.android.bo.MovementTicket;

import app.api.PayApi;
import app.api.RequestHelper;
import app.http.RequestResult;
import executor.BackgroundExecutor;
import stub.pay.Billing;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;

/**
 * Pays for a sign-up: creates the order on the server for the chosen pay way (WeChat Pay, Alipay or
 * PayPal, under /Application/pay/), hands it to that way's payment SDK and tells the
 * {@link PaymentListener} how it ended. One payment runs at a time.
 */
public class PaymentDispatcher {

    /**
     * The request code under which a payment SDK's screen answers the activity; the activity hands
     * that answer on to {@link #onActivityResult}.
     */
    public static final int REQUEST_CODE = 10888;

    public static final int PAY_WAY_WEIXIN = 1;
    public static final int PAY_WAY_ALIPAY = 2;
    public static final int PAY_WAY_PAYPAL = 3;

    /** The transaction id in the answer that comes back under REQUEST_CODE. */
    public static final String EXTRA_TRANSACTION_ID = "transaction_id";

    private final Activity activity;
    private final PaymentListener listener;

    /**
     * The sign-up (participant) id of the order made by the last payment, 0 before one was made.
     */
    public int orderId;

    private int payWay;
    private String tradeNo;
    private String userId;
    private String activityId;
    private boolean paying;
    private int payStatus;

    public PaymentDispatcher(Activity activity, PaymentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Creates the order and pays it. Ignored while a payment is running; an unknown pay way fails
     * at once.
     *
     * @param payWay       PAY_WAY_WEIXIN, PAY_WAY_ALIPAY or PAY_WAY_PAYPAL
     * @param subject      the title shown by the payment SDK
     * @param body         the order's description sent with a WeChat order
     * @param amount       the amount to pay
     * @param count        the number of tickets
     * @param currencyType the movement's currency type
     * @param answers      the attendees' answers to the movement's questions
     * @param gift         the gift (coupon) used, or null
     */
    public void startPayment(int payWay, String subject, String body, double amount, int count,
            int currencyType, String userId, String activityId, MovementTicket ticket, String phone,
            boolean useVoucher, List<MovementSignUpInfo> answers, Gift gift) {
        if (paying) {
            return;
        }
        if (payWay != PAY_WAY_WEIXIN && payWay != PAY_WAY_ALIPAY && payWay != PAY_WAY_PAYPAL) {
            listener.onPayResult(PaymentListener.PAY_FAILED);
            return;
        }
        paying = true;
        payStatus = 0;
        this.payWay = payWay;
        this.userId = userId;
        this.activityId = activityId;
        tradeNo = newTradeNo();
        new PayTask(subject, body, amount, count, currencyType, ticket, phone, useVoucher, answers, gift)
                .executeOnExecutor(BackgroundExecutor.getExecutor());
    }

    /**
     * The answer of a payment SDK that comes back to the activity under REQUEST_CODE: paid when
     * RESULT_OK carries a transaction id, which is then reported to the server.
     */
    public void onActivityResult(int resultCode, Intent data) {
        String transactionId = data == null ? null : data.getStringExtra(EXTRA_TRANSACTION_ID);
        if (resultCode == Activity.RESULT_OK && transactionId != null) {
            if (payWay == PAY_WAY_PAYPAL) {
                PayApi.notifyPaypalPaymentAsync(activity, tradeNo, transactionId, userId, activityId);
            }
            finish(PaymentListener.PAY_SUCCESS);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish(PaymentListener.PAY_CANCELLED);
        } else {
            finish(PaymentListener.PAY_FAILED);
        }
    }

    /**
     * The activity tells the outcome it acted on (also one that reached it some other way, as
     * WeChat's answer does): the payment is over, and a new one may start.
     */
    public void onPayStatus(int status) {
        payStatus = status;
        paying = false;
    }

    /**
     * The last outcome told through onPayStatus, 0 before any.
     */
    public int getPayStatus() {
        return payStatus;
    }

    private void finish(int code) {
        paying = false;
        listener.onPayResult(code);
    }

    private static String newTradeNo() {
        return System.currentTimeMillis() + String.valueOf(1000 + new Random().nextInt(9000));
    }

    private class PayTask extends AsyncTask<Void, Void, RequestResult> {
        private final String subject;
        private final String body;
        private final double amount;
        private final int count;
        private final int currencyType;
        private final MovementTicket ticket;
        private final String phone;
        private final boolean useVoucher;
        private final List<MovementSignUpInfo> answers;
        private final Gift gift;
        private Billing.Answer answer;

        PayTask(String subject, String body, double amount, int count, int currencyType,
                MovementTicket ticket, String phone, boolean useVoucher,
                List<MovementSignUpInfo> answers, Gift gift) {
            this.subject = subject;
            this.body = body;
            this.amount = amount;
            this.count = count;
            this.currencyType = currencyType;
            this.ticket = ticket;
            this.phone = phone;
            this.useVoucher = useVoucher;
            this.answers = answers;
            this.gift = gift;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            RequestResult result;
            if (payWay == PAY_WAY_WEIXIN) {
                // WeChat Pay takes the amount in fen.
                int totalFee = new BigDecimal(String.valueOf(amount)).movePointRight(2).intValue();
                result = PayApi.createPrepayOrder(activity, tradeNo, body, totalFee, count, userId,
                        activityId, ticket, phone, useVoucher, answers, gift);
            } else if (payWay == PAY_WAY_ALIPAY) {
                result = PayApi.createAlipayOrder(activity, tradeNo, amount, count, userId, activityId,
                        ticket, phone, useVoucher, answers, gift);
            } else {
                result = PayApi.createPaypalOrder(activity, tradeNo, amount, count, userId, activityId,
                        ticket, phone, useVoucher, answers, gift);
            }
            if (result != null && result.isSuccess() && result.getData() instanceof PayApi.ParticipantInfo) {
                orderId = ((PayApi.ParticipantInfo) result.getData()).participantId;
                answer = Billing.pay(activity, payWay, tradeNo, subject, amount, currencyType);
                if (answer.paid && payWay == PAY_WAY_PAYPAL) {
                    PayApi.notifyPaypalPayment(activity, tradeNo, answer.transactionId, userId, activityId);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            if (answer != null) {
                finish(answer.paid ? PaymentListener.PAY_SUCCESS : PaymentListener.PAY_FAILED);
            } else if (result != null && result.getErrorNo() == -410) {
                finish(PaymentListener.PAY_TICKET_CHANGED);
            } else {
                RequestHelper.showResultError(activity, result);
                finish(PaymentListener.PAY_FAILED);
            }
        }
    }
}
