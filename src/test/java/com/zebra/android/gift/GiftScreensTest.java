package com.zebra.android.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.zebra.android.bo.Gift;
import com.zebra.android.user.RegisterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GiftScreensTest {

    private static final String POOL = "/Application/coupon/getCouponPoolList.do";
    private static final String ADD = "/Application/coupon/addUserCoupon.do";
    private static final String USER_GIFTS = "/Application/coupon/getUserCouponList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private void login(String userId) throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-" + userId + "\",\"userId\":\"" + userId + "\",\"userName\":\"Ann\"}")));
    }

    private int count(String path) {
        int n = 0;
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void claimingAFreeGiftMarksTheRowAndASoldOutRowDoesNothing() throws Exception {
        login("u-1");
        backend.serve(POOL, "{\"result\":\"success\",\"data\":["
                + "{\"id\":7,\"name\":\"Five off\",\"price\":5,\"minPay\":20,\"totalNum\":100,\"giftNum\":30,\"hasGift\":0},"
                + "{\"id\":8,\"name\":\"Gone\",\"price\":9,\"totalNum\":10,\"giftNum\":10,\"hasGift\":0}]}");
        backend.serve(ADD, "{\"result\":\"success\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GainGiftActivity.launch(host);
        final GainGiftActivity activity = Robolectric.buildActivity(GainGiftActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
        assertEquals(2, new JSONObject(backend.server().lastRequest(POOL).body).getInt("giftWay"));

        // The sold-out row has no claim.
        TextView soldOut = (TextView) row(list, 1).findViewById(R.id.tv_button);
        assertEquals(app.getString(R.string.gift_gain_over), soldOut.getText().toString());
        soldOut.performClick();

        TextView claim = (TextView) row(list, 0).findViewById(R.id.tv_button);
        assertEquals(app.getString(R.string.gift_gain_now), claim.getText().toString());
        claim.performClick();
        Await.until(() -> count(ADD) == 1
                && ((TextView) row(list, 0).findViewById(R.id.tv_button)).getText().toString()
                        .equals(app.getString(R.string.gift_go_use)));
        JSONObject sent = new JSONObject(backend.server().lastRequest(ADD).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(7, sent.getInt("couponId"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_status).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_status).getVisibility());
        assertEquals(1, count(ADD));
    }

    /** What the home tab does (DiscoverFragment2.checkGift): a non-empty pool opens the gift pop-up. */
    private GiftTask checkGift(final Activity home) {
        return GiftTask.start(home, SessionManager2.getUserId(SessionManager.getSession(home)), new GiftTask.Callback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    List gifts = (List) result;
                    if (gifts != null && !gifts.isEmpty()) {
                        GiftDialogActivity.launch(home, gifts);
                    }
                }
            }
        });
    }

    @Test
    public void theDailyGiftPopUpShowsOnceADayPerAccountAndOffersLoginWhenLoggedOut() throws Exception {
        backend.serve(POOL, "{\"result\":\"success\",\"data\":[{\"id\":7,\"name\":\"Five off\",\"price\":5,\"state\":0}]}");
        final Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowActivity shadow = shadowOf(home);

        // Logged out: the pop-up offers login.
        assertNotNull(checkGift(home));
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        Intent popUp = shadow.getNextStartedActivity();
        assertEquals(GiftDialogActivity.class.getName(), popUp.getComponent().getClassName());
        ActivityController<GiftDialogActivity> closed = Robolectric.buildActivity(GiftDialogActivity.class, popUp).setup();
        GiftDialogActivity dialog = closed.get();
        assertEquals(View.VISIBLE, dialog.tv_login.getVisibility());
        assertEquals(View.INVISIBLE, dialog.text1.getVisibility());
        assertEquals(1, dialog.listview.getAdapter().getCount());
        dialog.tv_login.performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, count(POOL));
        dialog.onClickClose(null);
        assertTrue(dialog.isFinishing());
        closed.destroy();

        // Logged in: once for this account today, then no more requests.
        login("u-1");
        assertNotNull(checkGift(home));
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        closed = Robolectric.buildActivity(GiftDialogActivity.class, shadow.getNextStartedActivity()).setup();
        dialog = closed.get();
        assertEquals(View.INVISIBLE, dialog.tv_login.getVisibility());
        assertEquals(View.VISIBLE, dialog.text1.getVisibility());
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(POOL).body).getString("userId"));
        assertNull(checkGift(home));
        assertEquals(2, count(POOL));
        closed.destroy();

        // Another account gets its own pop-up that day.
        login("u-2");
        assertNotNull(checkGift(home));
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(3, count(POOL));
        assertNull(checkGift(home));
    }

    private GiftForPayActivity startGiftForPay(Activity host) throws Exception {
        GiftForPayActivity.launch(host, null, "12", "100", 7);
        final GiftForPayActivity activity = Robolectric.buildActivity(GiftForPayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 3);
        return activity;
    }

    @Test
    public void choosingAGiftWhenPayingListsUsableFirstAndUnusableInert() throws Exception {
        login("u-1");
        backend.serve(USER_GIFTS, "{\"result\":\"success\",\"data\":["
                + "{\"id\":1,\"name\":\"Too small\",\"price\":5,\"state\":1,\"reason\":\"Needs 200\"},"
                + "{\"id\":2,\"name\":\"Ten off\",\"price\":10,\"state\":0},"
                + "{\"id\":3,\"name\":\"Expired\",\"price\":3,\"state\":2,\"reason\":\"Out of date\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GiftForPayActivity activity = startGiftForPay(host);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        JSONObject sent = new JSONObject(backend.server().lastRequest(USER_GIFTS).body);
        assertEquals(12, sent.getInt("activityId"));
        assertEquals("100", sent.getString("payPrice"));

        // Usable first under its heading, then the unusable ones, dimmed, with their reasons.
        View first = row(list, 0);
        assertEquals(app.getString(R.string.gift_pay_can_use), ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1f, first.findViewById(R.id.view_gift).getAlpha(), 0.001f);
        View second = row(list, 1);
        assertEquals(app.getString(R.string.gift_pay_cant_use), ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(second.findViewById(R.id.view_gift).getAlpha() < 1f);
        View third = row(list, 2);
        assertEquals(View.GONE, third.findViewById(R.id.tv_title).getVisibility());
        assertTrue(third.findViewById(R.id.view_gift).getAlpha() < 1f);

        // An unusable gift is inert; the usable one is returned.
        int header = list.getHeaderViewsCount();
        list.performItemClick(second, header + 1, header + 1);
        assertFalse(activity.isFinishing());
        list.performItemClick(first, header, header);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Gift chosen = shadowOf(activity).getResultIntent().getParcelableExtra("constant_data");
        assertEquals(2, chosen.getId());

        // "Don't use" returns no gift.
        activity = startGiftForPay(host);
        list = (ListView) activity.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(result.getParcelableExtra("constant_data"));
        assertTrue(result.getBooleanExtra("contant_flag", false));
    }
}
