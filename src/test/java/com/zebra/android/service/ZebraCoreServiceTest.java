package com.zebra.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.DialogActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Date;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AuthApi;
import session.Session;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ZebraCoreServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;
    private ServiceController<ZebraCoreService> core;

    @Before
    public void logInAndRun() throws Exception {
        session = SessionManager.getSession(app);
        SessionManager2.login(app, session, (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
        core = Robolectric.buildService(ZebraCoreService.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, ZebraCoreService.class)).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ZebraCoreService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** The next start of ZebraCoreService; the binding of the IM connector starts it too. */
    private Intent nextCoreStart() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && ZebraCoreService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("ZebraCoreService was not started");
    }

    private void assertLoggedOutWithTheDialog() {
        ShadowLooper.idleMainLooper();
        assertNull(session.getCredential());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.getString(R.string.login_elsewhere), dialog.getStringExtra("dialog_message"));
        assertTrue(shadowOf(core.get()).isStoppedBySelf());
    }

    @Test
    public void aReplyWithErrno407LogsOutAndTellsTheUser() throws Exception {
        backend.serve("/Auth/banMaAccount/getUserInfo.do",
                "{\"result\":\"fail\",\"errno\":-407,\"message\":\"logged in elsewhere\"}");
        AuthApi.getUserInfo(app, "u-1", "u-2");
        core.withIntent(nextCoreStart()).startCommand(0, 2);
        assertLoggedOutWithTheDialog();
    }

    @Test
    public void theExclusiveLoginMessageLogsOutAndTellsTheUser() {
        IXMPPMessage message = new IXMPPMessage(IXMPPMessage.Direction.IN, new Date());
        message.setKind(IXMPPMessage.MessageKind.SYSTEM);
        message.setBody("exclusivelogin");
        Bundle extras = new Bundle();
        extras.putParcelable("XMPP_DATA", message);
        // as the IM connector hands it on when no client is bound
        new ZebraReceiver().onReceive(app, new Intent(app.getPackageName() + ".action.IMMESSAGE").putExtras(extras));
        core.withIntent(nextCoreStart()).startCommand(0, 2);
        assertLoggedOutWithTheDialog();
    }
}
