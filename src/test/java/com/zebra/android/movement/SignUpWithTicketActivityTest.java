package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementTicket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;
import stub.pay.Billing;

@RunWith(RobolectricTestRunner.class)
public class SignUpWithTicketActivityTest {

    private static final String PREPAY = "/Application/pay/prepay.do";
    private static final String SIGN_UP = "/Application/Activity/getActivitySignUp.do";
    private static final String GIFTS = "/Application/coupon/getUserCouponList.do";
    private static final String VOUCHERS = "/Application/level/getVoucherList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                        + "\"areaCode\":\"86\",\"telnumber\":\"13800000000\"}")));
    }

    /** Opened as the movement's ticket panel opens it: two tickets of the given price. */
    private SignUpWithTicketActivity open(double price) {
        return open(price, false);
    }

    private SignUpWithTicketActivity open(double price, boolean useVoucher) {
        Movement movement = new Movement();
        movement.setId("31");
        movement.setTheme("Night run");
        movement.setBudget(price);
        movement.setOnlineOrTheLine(0);
        // yuan: WeChat Pay and Alipay are offered
        movement.setCurrencyType(2);
        MovementTicket ticket = new MovementTicket();
        ticket.setTicketId(5);
        ticket.setName("Adult");
        ticket.setBudget(price);
        ticket.setOnlineOrTheLine(0);
        ticket.setUseVoucher(useVoucher);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SignUpWithTicketActivity.start(from, movement, ticket, 2);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SignUpWithTicketActivity.class, intent).setup().get();
    }

    private static Intent startedOrderPage(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && MovementTicketOrderActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aFreeTicketSignsUpAndOpensTheOrder() throws Exception {
        backend.serve(SIGN_UP, "{\"result\":\"success\",\"participantId\":\"88\"}");
        final SignUpWithTicketActivity activity = open(0);

        activity.findViewById(R.id.bt_payment).performClick();
        Await.until(activity::isFinishing);

        JSONObject sent = new JSONObject(backend.server().lastRequest(SIGN_UP).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals(2, sent.getInt("signUpNumber"));
        assertEquals(5, sent.getInt("ticketId"));
        assertNotNull(startedOrderPage(activity));
    }

    @Test
    public void anUnpaidPaymentKeepsTheScreenAndSaysSo() throws Exception {
        backend.serve(PREPAY, "{\"result\":\"success\",\"obj\":{\"participantId\":77}}");
        SignUpWithTicketActivity activity = open(50);

        activity.findViewById(R.id.bt_payment).performClick();
        Await.until(() -> activity.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject sent = new JSONObject(backend.server().lastRequest(PREPAY).body);
        assertEquals("31", sent.getString("activityId"));
        assertEquals(2, sent.getInt("quantity"));
        // two tickets at 50 yuan, in fen
        assertEquals(10000, sent.getInt("totalFee"));
        assertFalse(activity.isFinishing());
        assertEquals(null, startedOrderPage(activity));
    }

    @Test
    public void aPaidPaymentOpensTheOrder() throws Exception {
        backend.serve(PREPAY, "{\"result\":\"success\",\"obj\":{\"participantId\":77}}");
        final SignUpWithTicketActivity activity = open(50);
        Billing.answerPaid();

        activity.findViewById(R.id.bt_payment).performClick();
        Await.until(activity::isFinishing);

        Intent order = startedOrderPage(activity);
        assertNotNull(order);
        assertEquals(77, order.getIntExtra("constant_key", 0));
        assertTrue(activity.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVoucherLoadedBeforeTheGiftKeepsTheGiftOutOfTheOrder() throws Exception {
        backend.serve(VOUCHERS, "{\"result\":\"success\",\"voucherList\":["
                + "{\"id\":11,\"time\":1700000000000,\"status\":0}]}");
        backend.serve(GIFTS, "{\"result\":\"success\",\"data\":["
                + "{\"id\":7,\"name\":\"Ten off\",\"price\":10,\"state\":0}]}");
        backend.serve(PREPAY, "{\"result\":\"success\",\"obj\":{\"participantId\":77}}");
        // The two loads are held and then run here one after the other: onCreate starts the gift
        // load first and the voucher load second, and the voucher load is let finish first.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        SignUpWithTicketActivity activity = open(50, true);
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.get(1).run();
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_voucher)).isChecked());
        loads.get(0).run();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.bt_payment).performClick();
        Await.until(() -> activity.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject sent = new JSONObject(backend.server().lastRequest(PREPAY).body);
        assertEquals(1, sent.getInt("useVoucher"));
        assertEquals(0, sent.optInt("couponId"));
    }
}
