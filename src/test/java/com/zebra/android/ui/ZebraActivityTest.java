package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.tab.DiscoverFragment;
import com.zebra.android.ui.tab.DiscoverFragment2;
import com.zebra.android.ui.tab.IMFragment;
import com.zebra.android.ui.tab.MoreFragment;
import com.zebra.android.ui.tab.MovementHomeFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import account.AccountPrefs;
import app.account.SessionManager;
import app.account.SessionManager2;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ZebraActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent startWithTab(String tag, String source) {
        ZebraActivity.startWithTabAndSource(caller, tag, source);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static Fragment shown(ZebraActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    @Test
    public void opensOnTheNamedTabSwitchesTabsAndReusesTheRunningScreen() {
        ActivityController<ZebraActivity> controller =
                Robolectric.buildActivity(ZebraActivity.class, startWithTab(ZebraActivity.TAG_TAB_MORE, null)).setup();
        ZebraActivity main = controller.get();
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MORE) instanceof MoreFragment);
        assertTrue(main.findViewById(R.id.tab_more).isSelected());

        main.findViewById(R.id.tab_find).performClick();
        assertTrue(shown(main, ZebraActivity.TAG_TAB_FIND) instanceof DiscoverFragment);
        main.findViewById(R.id.tab_msg).performClick();
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MSG) instanceof IMFragment);
        assertFalse(main.findViewById(R.id.tab_more).isSelected());

        controller.newIntent(startWithTab(ZebraActivity.TAG_TAB_MAIN, null));
        assertSame(main, ZebraActivity.INSTANCE);
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MAIN) instanceof DiscoverFragment2);

        // The movement lists' "find movements" link shows the movement home on the main tab.
        controller.newIntent(startWithTab(ZebraActivity.TAG_TAB_MAIN, "MOVEMENT"));
        assertTrue(shown(main, ZebraActivity.TAG_TAB_MAIN) instanceof MovementHomeFragment);
        controller.pause().stop().destroy();
    }

    @Test
    public void onAHuaweiRomTheMainScreenBringsThePushTokenToTheServer() throws Exception {
        String tokenPath = "/Application/Activity/getRegIdAndToken.do";
        backend.serve(tokenPath, "{\"result\":\"success\"}");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        // The app starts on that ROM, and a user is signed in.
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));

        Robolectric.buildActivity(ZebraActivity.class, startWithTab(ZebraActivity.TAG_TAB_MAIN, null)).setup();

        Await.until(() -> backend.server().lastRequest(tokenPath) != null);
        JSONObject sent = new JSONObject(backend.server().lastRequest(tokenPath).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(new AccountPrefs(app).getPushToken(), sent.getString("regIdOrToken"));
    }
}
