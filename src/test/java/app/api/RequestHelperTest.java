package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.http.RequestResult;
import app.http.ResultCallback2;

import com.zebra.android.bo.CityEntity;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.bo.Wallet;
import com.zebra.android.xmpp.ContactSync;
import com.zebra.android.xmpp.XMPPMessageWapper;

import cc.velroro.im.xmpp.IXMPPMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import stub.backend.BackendRule;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    private static final String CITIES = "/Application/Activity/getActivityCityList.do";
    private static final String HOT_WORDS = "/Application/Activity/getHotKeyWord.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchCitiesGivesTheServedCitiesAndProvinces() throws Exception {
        backend.serve(CITIES, "{\"result\":\"success\",\"cityList\":[{\"id\":1,\"name\":\"Hong Kong\"},"
                + "{\"id\":2,\"name\":\"Macau\"}],\"pNameList\":[{\"provinceId\":7,\"provinceName\":\"Guangdong\"}]}");

        RequestResult result = ActivityApi.getActivityCityList(context);

        assertTrue(result.isSuccess());
        CityEntity cities = (CityEntity) result.getData();
        assertEquals(2, cities.getCityList().size());
        assertEquals("Macau", cities.getCityList().get(1).getName());
        assertEquals("Guangdong", cities.getProvinceList().get(0).getProvinceName());
    }

    @Test
    public void queryWalletGivesAWallet() throws Exception {
        backend.serve("/Application/Wallet/queryWallet.do",
                "{\"result\":\"success\",\"budgetCNY\":12.5,\"budgetHKD\":3,\"idStatus\":2}");

        RequestResult result = WalletApi.queryWallet(context, "u1");

        Wallet wallet = (Wallet) result.getData();
        assertEquals(12.5, wallet.getBudgetCny(), 0);
        assertEquals(2, wallet.getIdStatus());
    }

    @Test
    public void aListCallGivesItsPage() throws Exception {
        backend.serve("/Application/Activity/getCollectedActivity.do", "{\"result\":\"success\",\"pageNo\":1,"
                + "\"hasNext\":true,\"totalCount\":9,\"activityList\":[{\"activityId\":\"a1\",\"theme\":\"Run\"}]}");

        RequestResult result = ActivityApi.fetchCollectedActivityList(context, "u1", 0, 20);

        MovementPageListEntry page = (MovementPageListEntry) result.getData();
        assertTrue(page.isHasNext());
        assertEquals(9, page.getTotalCount());
        Movement movement = page.getActivities().get(0);
        assertEquals("a1", movement.getActivityId());
        assertEquals("Run", movement.getTheme());
    }

    @Test
    public void aFailedResultCarriesErrnoAndMessage() throws Exception {
        backend.serve(CITIES, "{\"result\":\"failed\",\"errno\":-1000,\"message\":\"Try later\"}");

        RequestResult result = ActivityApi.getActivityCityList(context);

        assertFalse(result.isSuccess());
        assertEquals(-1000, result.getErrorNo());
        assertEquals("Try later", result.getText());
    }

    @Test
    public void aBodyThatIsNotJsonIsAFailure() throws Exception {
        backend.serve(CITIES, "<html>busy</html>");

        RequestResult result = ActivityApi.getActivityCityList(context);

        assertEquals(RequestResult.FAILED, result.getResult());
        assertNull(result.getData());
    }

    @Test
    public void aSecureRequestSendsItsParamScrambledWithTheHttpHeaders() throws Exception {
        backend.serve("/Application/Wallet/queryWallet.do", "{\"result\":\"success\"}");

        WalletApi.queryWallet(context, "u7");

        BackendServer.Recorded sent = backend.server().lastRequest("/Application/Wallet/queryWallet.do");
        assertEquals("POST", sent.method);
        assertTrue(sent.headers.get("user-agent").startsWith("Zebra Client/"));
        JSONObject body = new JSONObject(sent.body);
        assertEquals("u7", body.getString("userId"));
        JSONObject headers = body.getJSONObject("http_headers");
        assertEquals("Android", headers.getString("devicetype"));
        assertEquals("EN", headers.getString("language"));
        assertTrue(headers.has("authtoken"));
    }

    @Test
    public void anApiCallSendsItsUserAgentAfterAChatMessageSentOtherHeaders() throws Exception {
        backend.serve("/imserver/notification.do", "{\"code\":200}");
        backend.serve("/Application/Wallet/queryWallet.do", "{\"result\":\"success\"}");
        XMPPMessageWapper message = new XMPPMessageWapper(IXMPPMessage.Direction.OUT, new Date());
        message.getXmppMessage().setBody("hello");

        ContactSync.sendMessage(context, message);
        WalletApi.queryWallet(context, "u7");

        assertTrue(backend.server().lastRequest("/imserver/notification.do").headers.containsKey("authtoken"));
        BackendServer.Recorded sent = backend.server().lastRequest("/Application/Wallet/queryWallet.do");
        assertTrue(sent.headers.get("user-agent").startsWith("Zebra Client/"));
        assertFalse(sent.headers.containsKey("authtoken"));
    }

    @Test
    public void anAsyncCallDeliversItsResultOnTheMainThread() throws Exception {
        backend.serve(CITIES, "{\"result\":\"success\",\"cityList\":[{\"id\":3,\"name\":\"Taipei\"}]}");
        final AtomicReference<RequestResult> delivered = new AtomicReference<>();

        ActivityApi.fetchActivityCityListAsync(context, true, null, new ResultCallback2() {
            @Override
            public void onResult(RequestResult result) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                delivered.set(result);
            }
        });
        for (int i = 0; i < 100 && delivered.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNull(delivered.get().getCacheTime());
        assertEquals("Taipei", ((CityEntity) delivered.get().getData()).getCityList().get(0).getName());
    }

    @Test
    public void aCachedReadAnswersWithWhatTheLastSuccessfulCallStored() throws Exception {
        assertNull(HotSearchApi.loadHotKeyWords(context));
        backend.serve(HOT_WORDS, "{\"result\":\"success\",\"keyWordList\":[{\"keyWord\":\"yoga\"}]}");
        HotSearchApi.cacheHotKeyWords(context);
        backend.serve(HOT_WORDS, "{\"result\":\"failed\",\"keyWordList\":[{\"keyWord\":\"chess\"}]}");
        HotSearchApi.cacheHotKeyWords(context);
        backend.server().clearRequests();

        RequestResult cached = HotSearchApi.loadHotKeyWords(context);

        assertNotNull(cached.getCacheTime());
        assertEquals(Collections.singletonList("yoga"), cached.getData());
        assertTrue(backend.server().getRequests().isEmpty());
    }
}
