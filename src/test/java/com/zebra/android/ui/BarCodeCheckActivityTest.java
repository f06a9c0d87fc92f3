package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.client.android.camera.CameraManager;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.account.SessionManager;
import app.account.SessionManager2;
import qrcode.QrCodeEncoder;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarCodeCheckActivityTest {

    private static final String CHECK = "/Application/Consignation/checkNumberCode.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    @After
    public void clearLens() {
        CameraManager.setPicture(null);
    }

    /** Puts a picture of the code's QR in front of the camera stand-in. */
    private void showToCamera(String code) throws Exception {
        File picture = folder.newFile("code.png");
        Bitmap bitmap = QrCodeEncoder.encode(code, 300);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraManager.setPicture(picture.getPath());
    }

    /** Opened as the publisher's "check tickets" button opens it, with the camera's surface ready. */
    private BarCodeCheckActivity open() {
        Movement movement = new Movement();
        movement.setId("31");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BarCodeCheckActivity.launch(from, movement);
        Intent intent = shadowOf(from).getNextStartedActivity();
        BarCodeCheckActivity activity = Robolectric.buildActivity(BarCodeCheckActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(preview.getHolder());
        return activity;
    }

    @Test
    public void aScannedTicketIsCheckedOnceWithinItsWindow() throws Exception {
        backend.serve(CHECK, "{\"result\":\"success\",\"codestatus\":1,\"signUpNumber\":3}");
        showToCamera("123456789012");
        final BarCodeCheckActivity activity = open();

        final TextView result = (TextView) activity.findViewById(R.id.tv_success);
        Await.until(() -> activity.getString(R.string.ticket_check_success_number, 3)
                .equals(result.getText().toString()));
        JSONObject sent = new JSONObject(backend.server().lastRequest(CHECK).body);
        assertEquals("123456789012", sent.getString("numberCode"));
        assertEquals("31", sent.getString("activityId"));

        // Scanning goes on with the same ticket in front of the camera: it is not sent again.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        long checks = backend.server().getRequests().stream().filter(r -> CHECK.equals(r.path)).count();
        assertEquals(1, checks);
    }
    /** Opened as the home screen's "scan" button opens it, with the code in front of the camera. */
    private Intent scan(String code) throws Exception {
        showToCamera(code);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BarCodeCheckActivity.launchScanner(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        final BarCodeCheckActivity activity = Robolectric.buildActivity(BarCodeCheckActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(preview.getHolder());
        Await.until(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aUserCardOpensTheProfile() throws Exception {
        backend.serve("/Auth/banMaAccount/getUserInfo.do",
                "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-2\",\"userName\":\"Bob\"}}");
        Intent opened = scan(AppConfig.getServerUrl(app) + "/Application/ShareUserManager/shareUser.do?userId=u-2");
        assertEquals(com.zebra.android.user.UserDetailActivity.class.getName(), screenOf(opened));
        assertEquals("u-2", opened.getStringExtra("cloudconstant_userid"));
    }

    @Test
    public void aCircleCardOpensTheCircle() throws Exception {
        backend.serve("/Application/circle/getcircleinfo.do",
                "{\"result\":\"success\",\"circle_id\":\"c-7\",\"circle_name\":\"Runners\"}");
        Intent opened = scan(AppConfig.getServerUrl(app) + "/Application/shareCircleManager/shareCircle.do?circleId=c-7");
        assertEquals(CircleActivity.class.getName(), screenOf(opened));
        assertEquals("c-7", new JSONObject(backend.server().lastRequest("/Application/circle/getcircleinfo.do").body)
                .getString("circle_id"));
    }

    @Test
    public void anInviteLinkOpensTheInviterBinding() throws Exception {
        backend.serve("/Auth/account/searchuser.do",
                "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-5\",\"userName\":\"Eve\"}}");
        Intent opened = scan("http://www.app.example/?inviteNumber=K7Q2");
        assertEquals(com.zebra.android.profit.BindInviterActivity.class.getName(), screenOf(opened));
        assertEquals("K7Q2", new JSONObject(backend.server().lastRequest("/Auth/account/searchuser.do").body)
                .getString("inviteNumber"));
    }
}
