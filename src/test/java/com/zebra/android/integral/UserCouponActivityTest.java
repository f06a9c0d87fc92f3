package com.zebra.android.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Voucher;
import com.zebra.android.movement.MovementListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest {

    private static final String VOUCHERS = "/Application/level/getVoucherList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    /** Opened as the More tab's coupons row opens it. */
    private UserCouponActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserCouponActivity.start(host);
        return Robolectric.buildActivity(UserCouponActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void myCouponsListTheVouchersAndAnUnusedOneOpensItsMovements() throws Exception {
        backend.serve(VOUCHERS, "{\"result\":\"success\",\"voucherList\":["
                + "{\"id\":11,\"time\":1700000000000,\"status\":0},"
                + "{\"id\":12,\"time\":1600000000000,\"status\":1}]}");
        UserCouponActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(VOUCHERS).body);
        assertEquals("u-1", sent.getString("userId"));
        assertTrue(!sent.has("type"));

        int first = list.getHeaderViewsCount();
        View unused = list.getAdapter().getView(first, null, list);
        assertEquals(app.getString(R.string.voucher_number, 11), ((TextView) unused.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.voucher_unused), ((TextView) unused.findViewById(R.id.tv_state)).getText().toString());
        View used = list.getAdapter().getView(first + 1, null, list);
        assertEquals(app.getString(R.string.voucher_used), ((TextView) used.findViewById(R.id.tv_state)).getText().toString());

        list.performItemClick(null, first, 0);
        Intent movements = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementListActivity.class.getName(), movements.getComponent().getClassName());
        assertEquals(11, ((Voucher) movements.getParcelableExtra("constant_data")).getVoucherId());
        // A used voucher does nothing.
        list.performItemClick(null, first + 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutVouchersTheEmptyViewSaysSo() throws Exception {
        backend.serve(VOUCHERS, "{\"result\":\"success\",\"voucherList\":[]}");
        final UserCouponActivity activity = open();
        Await.until(() -> backend.server().lastRequest(VOUCHERS) != null
                && activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.pulltorefresh_layout_empty).getVisibility() == View.VISIBLE);
    }
}
