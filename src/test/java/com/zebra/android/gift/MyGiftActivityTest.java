package com.zebra.android.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.ZebraActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {

    private static final String GIFTS = "/Application/coupon/getUserCouponList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private Set<Integer> requestedStates() throws Exception {
        Set<Integer> states = new HashSet<>();
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(GIFTS)) {
                states.add(new JSONObject(r.body).getInt("state"));
            }
        }
        return states;
    }

    @Test
    public void theThreeStateTabsShowTheirCountsAndUseGoesToTheHomeTab() throws Exception {
        backend.serve(GIFTS, "{\"result\":\"success\",\"usefulTotal\":2,\"usedTotal\":1,\"uselessTotal\":3,"
                + "\"data\":[{\"id\":5,\"name\":\"Ten off\",\"price\":10,\"minPay\":50,\"state\":0,\"endTime\":1700000000000}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyGiftActivity.launch(host);
        final MyGiftActivity activity = Robolectric.buildActivity(MyGiftActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        Await.until(() -> activity.tv_canuse.getText().toString().equals(app.getString(R.string.gift_can_use) + "(2)"));
        assertEquals(app.getString(R.string.gift_used) + "(1)", activity.tv_used.getText().toString());
        assertEquals(app.getString(R.string.gift_invalid) + "(3)", activity.tv_invalid.getText().toString());
        assertTrue(requestedStates().contains(0));

        // Each tab shows its page and asks for the gifts in its state.
        activity.tv_invalid.performClick();
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals(app.getResources().getColor(R.color.gift_red), activity.tv_invalid.getCurrentTextColor());
        Await.until(() -> requestedStates().size() == 3);
        activity.tv_canuse.performClick();
        assertEquals(0, activity.mViewPager.getCurrentItem());

        final ListView list = (ListView) activity.canUseFragment.getView().findViewById(R.id.listview);
        Await.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.tv_button).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZebraActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ZebraActivity.TAG_TAB_MAIN, home.getStringExtra(ZebraActivity.EXTRA_SELECT_TAB));
        assertTrue(activity.isFinishing());

        // The free gifts are a tap away.
        activity.findViewById(R.id.ll_gain_free_gift).performClick();
        assertEquals(GainGiftActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
