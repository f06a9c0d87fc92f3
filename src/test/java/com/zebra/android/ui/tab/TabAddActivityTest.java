package com.zebra.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.circle.CircleCreateActivity;
import com.zebra.android.concern.ConcernActivity;
import com.zebra.android.data.CityRepository;
import com.zebra.android.share.SharePlatformActivity;
import com.zebra.android.ui.BarCodeCheckActivity;
import com.zebra.android.ui.PostMovementGuideActivity;
import com.zebra.android.ui.ZebraActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.account.SessionManager;
import app.account.SessionManager2;
import session.Session;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class TabAddActivityTest {

    private static final String MOVEMENTS = "/Application/Activity/getFavouriteActivity.do";
    private static final String SHARE_URL = "/Application/level/getInvitedUrl.do";
    private static final String CONCERN = "/Application/Concern/checkConcernInfo.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Session session = SessionManager.getSession(app);

    private void logIn() throws Exception {
        SessionManager2.login(app, session, (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private void serveOverlay() throws Exception {
        backend.serve(MOVEMENTS, "{\"result\":\"success\",\"pageNo\":1,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"signUpNumber\":3,\"collectionTimes\":5,\"activityStatus\":1},"
                + "{\"activityId\":\"a-2\",\"theme\":\"Picnic\",\"collectionTimes\":1,\"activityStatus\":1}]}");
        backend.serve(SHARE_URL, "{\"result\":\"success\",\"url\":\"http://i.app.example/u-1\","
                + "\"content\":\"Come along\",\"inviteNumber\":\"Z123\"}");
        backend.serve(CONCERN, "{\"result\":\"success\",\"hasNewInfo\":1}");
    }

    /** The main screen as the app starts it, and its request that opened the overlay. */
    private ZebraActivity main;
    private Intent request;

    private TabAddActivity openFromAddButton() {
        main = Robolectric.buildActivity(ZebraActivity.class,
                new Intent(app, ZebraActivity.class)).setup().get();
        main.findViewById(R.id.tab_add).performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        assertEquals(TabAddActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(TabAddActivity.class, request).setup().get();
    }

    private static String theme(View card) {
        return ((TextView) card.findViewById(R.id.tv_theme)).getText().toString();
    }

    /** Hands the closed overlay's result back to the main screen, as the system does. */
    private void returnToMain(TabAddActivity overlay) {
        assertTrue(overlay.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
    }

    @Test
    public void theOverlayShowsTheBlurredMainScreenTwoMovementCardsAndSharesTheInvite() throws Exception {
        logIn();
        serveOverlay();
        final TabAddActivity overlay = openFromAddButton();

        assertTrue(overlay.findViewById(R.id.ll_main).getBackground() instanceof BitmapDrawable);

        final ViewSwitcher cards = (ViewSwitcher) overlay.findViewById(R.id.view_switcher);
        Await.until(() -> "Hike".equals(theme(cards.getChildAt(0))));
        assertEquals("Picnic", theme(cards.getChildAt(1)));
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals("5", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_collect)).getText().toString());
        JSONObject sent = new JSONObject(backend.server().lastRequest(MOVEMENTS).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(66, sent.getInt("cityId"));

        // The invite line hands the share back to the main screen, which opens the share panel.
        Await.until(() -> backend.server().lastRequest(SHARE_URL) != null);
        Await.until(() -> "Z123".equals(session.getString("invite_numberu-1")));
        overlay.findViewById(R.id.tv_invite_friend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        returnToMain(overlay);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(SharePlatformActivity.class.getName(), share.getComponent().getClassName());
    }

    /** Lets the overlay's button animations run to their end. */
    private static void runAnimations() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private String tapAndFollow(int button) {
        TabAddActivity overlay = openFromAddButton();
        runAnimations();
        overlay.findViewById(button).performClick();
        runAnimations();
        assertTrue(overlay.isFinishing());
        return shadowOf(overlay).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void itsButtonsOpenPostingCircleCreationTheFollowFeedAndTheScanner() throws Exception {
        logIn();
        serveOverlay();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PostMovementGuideActivity.class.getName(), tapAndFollow(R.id.add_movement));
        assertEquals(CircleCreateActivity.class.getName(), tapAndFollow(R.id.add_circle));
        assertEquals(ConcernActivity.class.getName(), tapAndFollow(R.id.add_match));
        assertEquals(BarCodeCheckActivity.class.getName(), tapAndFollow(R.id.add_scan));
    }

    @Test
    public void aNewFollowFeedShowsItsDotOnceTheButtonsAreIn() throws Exception {
        logIn();
        serveOverlay();
        final TabAddActivity overlay = openFromAddButton();
        runAnimations();
        Await.until(() -> overlay.findViewById(R.id.iv_concern_point).getVisibility() == View.VISIBLE);
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(CONCERN).body).getString("userId"));
    }

    @Test
    public void loggedOutItsButtonsAskForLogin() throws Exception {
        SessionManager2.logout(app, session);
        serveOverlay();
        TabAddActivity overlay = openFromAddButton();
        // Background work of the earlier, signed-in tests may have put their sign-in back.
        SessionManager2.logout(app, session);
        overlay.findViewById(R.id.add_movement).performClick();
        assertEquals(TabAddActivity.RESULT_NEED_LOGIN, shadowOf(overlay).getResultCode());

        returnToMain(overlay);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.pls_login),
                ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void anEmptyListHidesTheCardsAndTheBackgroundTapCloses() throws Exception {
        logIn();
        backend.serve(MOVEMENTS, "{\"result\":\"success\",\"pageNo\":1,\"activityList\":[]}");
        TabAddActivity overlay = openFromAddButton();
        Await.until(() -> backend.server().lastRequest(MOVEMENTS) != null);
        runAnimations();
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.view_switcher).getVisibility());

        overlay.findViewById(R.id.ll_main).performClick();
        runAnimations();
        assertTrue(overlay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(overlay).getResultCode());
    }

    @Test
    public void theHeaderNamesTheLocatedCityInEnglish() throws Exception {
        City city = new City();
        city.setId(5);
        city.setName("深圳");
        city.setEnName("Shenzhen");
        city.setProvince("7");
        city.setPinyin("SHENZHEN");
        CityRepository.saveCities(app, Arrays.asList(city));
        session.setLocation(new LocationInfo("114.05", "22.55", null, "深圳市", null));
        serveOverlay();
        TabAddActivity overlay = openFromAddButton();
        assertEquals("Shenzhen", ((TextView) overlay.findViewById(R.id.tv_location)).getText().toString());
    }
}
