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
}
