package com.zebra.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zebra.android.Await;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.service.ZebraCoreService;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.ZebraActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import app.account.AuthActions;
import app.account.SessionManager;
import app.account.SessionManager2;
import session.AccountStore;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    private static final String REG_ID_PATH = "/Application/Activity/getRegIdAndToken.do";
    private static final String CLICK_PATH = "/Application/Activity/pushClickCallBack.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private Credential credential() throws Exception {
        return (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}"));
    }

    private void push(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /** The intent that started the screen, among those started since the last look. */
    private final java.util.List<Intent> startedActivities = new java.util.ArrayList<Intent>();

    private Intent started(Class<?> screen) {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            startedActivities.add(next);
        }
        for (Intent intent : startedActivities) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                startedActivities.remove(intent);
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    @Test
    public void theTokenOfTheAppsRegistrationReachesTheServerAtLogin() throws Exception {
        backend.serve(REG_ID_PATH, "{\"result\":\"success\"}");
        // the app registered with the push service when it started
        ShadowLooper.idleMainLooper();
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        assertEquals(regId, AccountStore.getAccount(app));

        AuthActions.onLoginSuccess(app, SessionManager.getSession(app), credential());
        Await.until(() -> backend.server().lastRequest(REG_ID_PATH) != null);
        JSONObject body = new JSONObject(backend.server().lastRequest(REG_ID_PATH).body);
        assertEquals("u-1", body.getString("userId"));
        assertEquals(regId, body.getString("regIdOrToken"));
    }

    @Test
    public void aPassThroughMessageReachesZebraCoreService() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), credential());
        push(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_CONTENT,
                "{\"messageid\":\"m-9\",\"sender\":\"u-2\",\"senderName\":\"Bob\",\"receiver\":\"u-1\","
                        + "\"type\":\"0\",\"fileType\":\"0\",\"message\":\"pushed hi\"}"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZebraCoreService.class.getName(), started.getComponent().getClassName());
        IXMPPMessage message = started.getParcelableExtra("cloudconstant_data");
        assertEquals("pushed hi", message.getBody());
        assertEquals("u-2", message.getFromId());

        Robolectric.buildService(ZebraCoreService.class, started).create().startCommand(0, 1);
        assertTrue(UnreadCountStore.hasUnread(app, "u-1", "u-2"));
    }

    @Test
    public void aTappedNotificationOpensItsMovementOrWebPage() throws Exception {
        backend.serve(CLICK_PATH, "{\"result\":\"success\"}");
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("skip_type", "3");
        extra.put("value", "a-1");
        extra.put("id", "p-1");
        push(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_CONTENT, "")
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_EXTRA, extra));
        Intent movement = started(MovementActivity.class);
        started(ZebraActivity.class);
        assertEquals("a-1", ((Movement) movement.getParcelableExtra("constant_data")).getActivityId());
        Await.until(() -> backend.server().lastRequest(CLICK_PATH) != null);
        assertEquals("p-1", new JSONObject(backend.server().lastRequest(CLICK_PATH).body).getString("id"));

        extra.put("skip_type", "2");
        extra.put("value", "https://example.org/news");
        extra.remove("id");
        push(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).putExtra(PushMessageReceiver.EXTRA_CONTENT, "")
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_EXTRA, extra));
        Intent web = started(WebActivity.class);
        started(ZebraActivity.class);
        assertEquals("https://example.org/news", web.getStringExtra("contant_url"));
    }
}
