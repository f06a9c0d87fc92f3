package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.zebra.android.R;
import com.zebra.android.bo.AdvInfo;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.AdvDao;
import com.zebra.android.data.CityRepository;
import com.zebra.android.data.FriendStore;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.util.ApiConfig;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.account.SessionManager;
import app.account.SessionManager2;
import cc.velroro.im.core.IConnectParameter;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String CITIES = "/Application/Activity/getActivityCityList.do";
    private static final String START_PIC = "/Application/Activity/getStartPicUrl.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the activity starts another one, for up to ten seconds. */
    static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The terms page reports that it loaded, which shows the buttons. */
    static Dialog loadedPrivacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.web_view);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        return dialog;
    }

    private void acceptedPrivacyBefore() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ZEBRA_VERSION", 46).commit();
    }

    @Test
    public void theFirstStartAsksForThePrivacyTermsAndConfirmingOpensTheMainScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = loadedPrivacyDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_confirm).isShown());
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals(46, PreferenceManager.getDefaultSharedPreferences(context).getInt("ZEBRA_VERSION", 0));
        assertEquals(ZebraActivity.class.getName(), awaitNextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitingThePrivacyTermsClosesTheApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        loadedPrivacyDialog().findViewById(R.id.tv_exit_app).performClick();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("ZEBRA_VERSION", 0));
    }

    @Test
    public void aLaterStartFetchesTheMissingCitiesAndOpensTheMainScreen() throws Exception {
        acceptedPrivacyBefore();
        backend.serve(CITIES, "{\"result\":\"success\",\"cityList\":[{\"id\":5,\"name\":\"Shenzhen\"}],"
                + "\"pNameList\":[{\"provinceId\":7,\"provinceName\":\"Guangdong\"}]}");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(ZebraActivity.class.getName(), awaitNextStarted(splash).getComponent().getClassName());
        assertTrue(CityRepository.hasCities(context));
        assertEquals("Shenzhen", CityRepository.loadCities(context).get(0).getName());
    }

    @Test
    public void aCurrentAdOpensTheAdScreenWhoseSkipGoesOnToTheMainScreen() throws Exception {
        acceptedPrivacyBefore();
        String picUrl = System.getProperty(ApiConfig.SERVER_PROPERTY) + "/pics/adv3";
        backend.serve("/pics/adv3", "picture");
        backend.serve(START_PIC, "{\"result\":\"success\",\"picId\":3,\"cityId\":66,\"type\":0,\"picUrl\":\""
                + picUrl + "\",\"updateTime\":1,\"duration\":5,\"startTime\":1000,\"endTime\":4102444800000}");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent adv = awaitNextStarted(splash);
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());

        Activity ad = Robolectric.buildActivity(AdvActivity.class, adv).setup().get();
        assertTrue(ad.findViewById(R.id.tv_skip).isShown());
        ad.findViewById(R.id.tv_skip).performClick();
        assertEquals(ZebraActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    /** A start with the server answering that picture id for city 66: the ad the splash opens. */
    private AdvInfo startWithAd(int picId) throws Exception {
        String picUrl = System.getProperty(ApiConfig.SERVER_PROPERTY) + "/pics/adv" + picId;
        backend.serve("/pics/adv" + picId, "picture " + picId);
        backend.serve(START_PIC, "{\"result\":\"success\",\"picId\":" + picId + ",\"cityId\":66,\"type\":0,"
                + "\"picUrl\":\"" + picUrl + "\",\"updateTime\":1,\"startTime\":1000,\"endTime\":4102444800000}");
        Intent adv = awaitNextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(AdvActivity.class.getName(), adv.getComponent().getClassName());
        return adv.getParcelableExtra("constant_data");
    }

    @Test
    public void aCitysNewerAdTakesThePlaceOfItsStoredOne() throws Exception {
        acceptedPrivacyBefore();
        assertEquals(10, startWithAd(10).getPicId());

        AdvInfo shown = startWithAd(11);

        assertEquals(11, shown.getPicId());
        assertEquals("picture 11", new String(Files.readAllBytes(new File(shown.getExtraInfo()).toPath()),
                StandardCharsets.UTF_8));
        assertEquals(11, AdvDao.findByCityId(context, 66).getPicId());
        assertNull(AdvDao.findByPicId(context, 10));
    }

    /** A current ad of type 1 or 3 with its target, tapped: what the main screen then opens. */
    private Intent tapAd(String typeAndTarget) throws Exception {
        acceptedPrivacyBefore();
        // Granted before, so that the home tab asks for nothing first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String picUrl = System.getProperty(ApiConfig.SERVER_PROPERTY) + "/pics/adv4";
        backend.serve("/pics/adv4", "picture");
        backend.serve(START_PIC, "{\"result\":\"success\",\"picId\":4,\"cityId\":66,\"picUrl\":\"" + picUrl
                + "\",\"updateTime\":1,\"duration\":5,\"startTime\":1000,\"endTime\":4102444800000,"
                + typeAndTarget + "}");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity ad = Robolectric.buildActivity(AdvActivity.class, awaitNextStarted(splash)).setup().get();

        ad.findViewById(R.id.iv).performClick();

        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(ZebraActivity.class.getName(), main.getComponent().getClassName());
        return shadowOf(Robolectric.buildActivity(ZebraActivity.class, main).setup().get()).getNextStartedActivity();
    }

    @Test
    public void aTappedMovementAdOpensItsMovement() throws Exception {
        Intent opened = tapAd("\"type\":1,\"activityId\":\"31\"");
        assertEquals(MovementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("31", ((Movement) opened.getParcelableExtra("constant_data")).getId());
    }

    @Test
    public void aTappedWebAdOpensItsPage() throws Exception {
        Intent opened = tapAd("\"type\":3,\"webUrl\":\"http://127.0.0.1/promo\"");
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo", opened.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void theAdCountdownGoesOnToTheMainScreenByItself() throws Exception {
        Activity ad = Robolectric.buildActivity(AdvActivity.class).setup().get();

        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(ZebraActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheAdScreenDuringTheCountdownOpensNoMainScreenLater() throws Exception {
        ActivityController<AdvActivity> screen = Robolectric.buildActivity(AdvActivity.class).setup();
        Activity ad = screen.get();

        ad.onBackPressed();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void aSignedInStartRefreshesTheUser() throws Exception {
        acceptedPrivacyBefore();
        JSONObject login = new JSONObject("{\"sessionId\":\"s1\",\"token\":\"t1\",\"userId\":\"u9\",\"userName\":\"Ann\"}");
        SessionManager2.storeSession(SessionManager.getSession(context), (Credential) Credential.parser.parse(login));
        backend.serve("/Auth/banMaAccount/getUserInfo.do",
                "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u9\",\"userName\":\"Ann Lee\"}}");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitNextStarted(splash);

        assertTrue(FriendStore.contains(context, "u9"));
        assertEquals("u9", new JSONObject(backend.server().lastRequest("/Auth/banMaAccount/getUserInfo.do").body)
                .getString("userId"));
        assertFalse(backend.server().getRequests().isEmpty());
        // The IM connector connects with the stored session's id.
        Intent connector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!"cc.velroro.im.core.IConnector".equals(connector.getAction())) {
            connector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("s1", connector.<IConnectParameter>getParcelableExtra("IM_CONNECT_PARAMETER").getConnectToken());
    }
}
