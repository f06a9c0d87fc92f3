package com.zebra.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.article.MyPaperActivity;
import com.zebra.android.bo.Credential;
import com.zebra.android.circle.UserCircleActivity;
import com.zebra.android.gift.GainGiftActivity;
import com.zebra.android.gift.MyGiftActivity;
import com.zebra.android.integral.ObjectLevelActivity;
import com.zebra.android.integral.UserCouponActivity;
import com.zebra.android.movement.MyJoinMovementActivity;
import com.zebra.android.movement.MyMovementManagerActivity;
import com.zebra.android.profit.UserProfitActivity;
import com.zebra.android.ui.LabelActivity;
import com.zebra.android.ui.SettingActivity;
import com.zebra.android.user.MyCollectActivity;
import com.zebra.android.user.MyFriendActivity;
import com.zebra.android.user.PersonalInfoSetActivity;
import com.zebra.android.user.RegisterActivity;
import com.zebra.android.wallet.MyWalletActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import alert.ConfirmDialog;
import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

/**
 * The More tab: the user's header from the stand-in, and a row for each of the user's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private static final String USER_INFO = "/Auth/banMaAccount/getUserInfo.do";
    private static final String UPDATE_USER = "/Auth/banMaAccount/getUpdateUserInfo.do";

    /** Hosts the tab the way the main screen does, until ZebraActivity hosts it. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment(), "more")
                        .commitNow();
            }
        }
    }

    /** Each row and the screen it opens. */
    private static final Object[][] ROWS = {
            {R.id.it_iv_my_exp, ObjectLevelActivity.class},
            {R.id.it_iv_my_coupon, UserCouponActivity.class},
            {R.id.it_iv_myfriend, MyFriendActivity.class},
            {R.id.it_iv_mycircle, UserCircleActivity.class},
            {R.id.it_iv_mycollect, MyCollectActivity.class},
            {R.id.it_iv_mypaper, MyPaperActivity.class},
            {R.id.it_iv_myactivity, MyJoinMovementActivity.class},
            {R.id.it_iv_manager_movement, MyMovementManagerActivity.class},
            {R.id.it_iv_mygift, MyGiftActivity.class},
            {R.id.it_iv_gaingift, GainGiftActivity.class},
            {R.id.it_iv_recommend_to_friend, UserProfitActivity.class},
            {R.id.it_iv_my_wallet, MyWalletActivity.class},
    };

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private final List<ActivityController<HostActivity>> hosts = new ArrayList<>();

    @Before
    public void logOut() {
        SessionManager2.logout(app, SessionManager.getSession(app));
    }

    /**
     * The tab stays registered for session events until it is destroyed: a tab left over from one
     * test would answer the next test's logout by reading its own (old) session again.
     */
    @After
    public void closeTabs() {
        for (ActivityController<HostActivity> host : hosts) {
            host.pause().stop().destroy();
        }
    }

    private ActivityController<HostActivity> host() {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        hosts.add(host);
        return host;
    }

    /**
     * A tap as the user makes it. ButterKnife's click debounce is one static flag, set again by a
     * runnable that it posts on the main looper; it is armed before each tap.
     */
    private static void click(HostActivity activity, int id) throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        activity.findViewById(id).performClick();
    }

    private void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\",\"gender\":\"female\"}")));
    }

    private int userInfoRequests() {
        int n = 0;
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(USER_INFO)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loggedOutItShowsTheLoginPromptAndEachRowAsksForLogin() throws Exception {
        HostActivity activity = host().get();
        assertEquals(app.getString(R.string.un_login),
                ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        for (Object[] row : ROWS) {
            click(activity, (Integer) row[0]);
            ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            prompt.dismiss();
            ShadowDialog.reset();
        }
        // The prompt's OK leads to sign-in, and so does the name.
        click(activity, R.id.it_iv_my_wallet);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.tv_username);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.iv_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, userInfoRequests());
    }

    @Test
    public void loggedInItShowsTheUserRefreshedAtMostEvery30sAndEachRowOpensItsScreen() throws Exception {
        backend.serve(USER_INFO, "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-1\",\"userName\":\"Ann Lee\","
                + "\"gender\":\"female\",\"exp_level\":3,\"couponCount\":4,\"collectionCount\":5,\"interestShow\":1,"
                + "\"interestList\":[{\"id\":1,\"name\":\"Hiking\"},{\"id\":2,\"name\":\"Music\"}]}}");
        logIn();
        ActivityController<HostActivity> controller = host();
        final HostActivity activity = controller.get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_username);
        // The cached user shows at once, the server's as soon as it comes.
        Await.until(() -> "Ann Lee".equals(name.getText().toString()));
        assertEquals("VIP3", ((TextView) activity.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_gift_num)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_collect_num)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_label_empty).getVisibility());
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(USER_INFO).body).getString("userId"));
        assertEquals(1, userInfoRequests());

        // Back on the tab at once: the cached user, no new fetch. Once the last fetch is 31 s old
        // (the tab reads the wall clock, which the test can't move: the fetch time is moved
        // back instead), coming back fetches again.
        controller.pause().stop();
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, userInfoRequests());
        controller.pause().stop();
        MoreFragment tab = (MoreFragment) activity.getSupportFragmentManager().findFragmentByTag("more");
        java.lang.reflect.Field last = MoreFragment.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        last.setLong(tab, System.currentTimeMillis() - 31000);
        controller.restart().start().resume();
        Await.until(() -> userInfoRequests() == 2);

        for (Object[] row : ROWS) {
            click(activity, (Integer) row[0]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        click(activity, R.id.tv_level);
        Intent level = shadowOf(activity).getNextStartedActivity();
        assertEquals(ObjectLevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("u-1", level.getStringExtra("cloudconstant_userid"));
        click(activity, R.id.iv_edit);
        assertEquals(PersonalInfoSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.iv_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aUserWhoseInterestsWereNeverShownIsAskedForThem() throws Exception {
        backend.serve(USER_INFO, "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-1\",\"userName\":\"Ann\","
                + "\"gender\":\"female\",\"interestShow\":0}}");
        backend.serve(UPDATE_USER, "{\"result\":\"success\"}");
        logIn();
        final HostActivity activity = host().get();
        Await.until(() -> backend.server().lastRequest(UPDATE_USER) != null && userInfoRequests() == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(UPDATE_USER).body);
        assertEquals("interestShow", sent.getString("filed_name"));
        assertEquals("1", sent.getString("filed_value"));
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult labels = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LabelActivity.class.getName(), labels.intent.getComponent().getClassName());
        assertEquals(101, labels.requestCode);
    }
}
