package com.zebra.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zebra.android.wallet.MyWalletActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.ui.photo.SelectPictureActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stub.backend.BackendRule;
import stub.backend.BackendServer;

/**
 * Identity verification, opened from the wallet's verify dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentificationActivityTest {

    private static final String SUBMIT = "/Auth/Wallet/submitIDMessage.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private IdentificationActivity openFromTheWallet() throws Exception {
        MyWalletActivityTest.logIn("61234567");
        MyWalletActivity wallet = MyWalletActivityTest.open(backend,
                "{\"result\":\"success\",\"idStatus\":0,\"pdStatus\":0,\"wdStatus\":0}");
        tap(wallet.findViewById(R.id.it_iv_withdraw));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Intent intent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IdentificationActivity.class, intent).setup().get();
    }

    /** Taps a photo, accepts the tips, and picks a picture in the picker. */
    private static void pickPhoto(IdentificationActivity activity, int photoId, String name) throws Exception {
        ShadowActivity screen = shadowOf(activity);
        tap(activity.findViewById(photoId));
        ShadowActivity.IntentForResult tips = screen.getNextStartedActivityForResult();
        assertEquals(IdentificationDialogTipsActivity.class.getName(), tips.intent.getComponent().getClassName());
        // The tips screen itself answers OK from its button.
        IdentificationDialogTipsActivity dialog = Robolectric.buildActivity(IdentificationDialogTipsActivity.class,
                tips.intent).setup().get();
        tap(dialog.findViewById(R.id.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        screen.receiveResult(tips.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), picker.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(SelectPictureActivity.EXTRA_PICTURE, picture.getAbsolutePath()));
    }

    @Test
    public void theButtonWaitsForEveryFieldAndTheSubmissionCarriesBothPhotos() throws Exception {
        backend.serve(SUBMIT, "{\"result\":\"success\"}");
        final IdentificationActivity activity = openFromTheWallet();
        final android.view.View button = activity.findViewById(R.id.btn_verify);
        assertFalse(button.isEnabled());

        ((EditText) activity.findViewById(R.id.et_real_name)).setText("Ann Lee");
        ((EditText) activity.findViewById(R.id.et_id_number)).setText("A1234567");
        assertFalse(button.isEnabled());
        pickPhoto(activity, R.id.iv_photo_front, "front.png");
        assertFalse(button.isEnabled());
        pickPhoto(activity, R.id.iv_photo_back, "back.png");
        assertFalse(button.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        assertTrue(button.isEnabled());
        // Taking the agreement back turns the button off again.
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(false);
        assertFalse(button.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);

        tap(button);
        // Nothing is sent before the confirmation.
        assertEquals(null, backend.server().lastRequest(SUBMIT));
        assertEquals(activity.getString(R.string.wallet_sure_to_verify),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText()
                        .toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Await.until(activity::isFinishing);

        BackendServer.Recorded sent = backend.server().lastRequest(SUBMIT);
        JSONObject body = new JSONObject(sent.body);
        assertEquals("Ann Lee", body.getString("name"));
        assertEquals("A1234567", body.getString("IDNo"));
        assertEquals("u-1", body.getString("userId"));
        assertTrue(body.getString("filename").endsWith("front.png"));
        assertTrue(body.getString("filename2").endsWith("back.png"));
        assertTrue(sent.fileParts.toString(), sent.fileParts.containsAll(Arrays.asList("icon", "icon2")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backingOutHandsTheEntriesBackForTheNextVisit() throws Exception {
        IdentificationActivity activity = openFromTheWallet();
        ((EditText) activity.findViewById(R.id.et_real_name)).setText("Ann Lee");
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        String[] entries = result.getStringArrayExtra("constant_key");
        assertEquals("Ann Lee", entries[0]);

        // The next launch starts with them.
        Intent again = new Intent(activity, IdentificationActivity.class).putExtra("constant_key", entries);
        IdentificationActivity next = Robolectric.buildActivity(IdentificationActivity.class, again).setup().get();
        assertEquals("Ann Lee", ((EditText) next.findViewById(R.id.et_real_name)).getText().toString());
    }
}
