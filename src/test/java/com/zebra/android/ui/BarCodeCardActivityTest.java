package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.util.FileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarCodeCardActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static int jpegCount(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void myCardShowsMyQrCodeAndSavesThePicture() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BarCodeCardActivity.startMyCard(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        BarCodeCardActivity activity = Robolectric.buildActivity(BarCodeCardActivity.class, intent).setup().get();

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        assertNotNull(qr);
        assertTrue(qr.getWidth() > 0);

        File dir = FileUtil.getPictureDir(app);
        int before = jpegCount(dir);
        activity.findViewById(R.id.title_bar).findViewById(R.id.bt_right).performClick();
        assertEquals(activity.getString(R.string.save_to_album), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, jpegCount(dir));
    }
}
