package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.data.DataMigration;
import com.zebra.android.service.UploadMovementService;
import com.zebra.android.view.ImageTextItemView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MovementPostActivityTest {

    private static final String ADD = "/Application/Activity/getAddActivity.do";
    private static final String UPDATE = "/Application/Activity/getUpdateActivity.do";
    private static final String DETAIL = "/Application/Activity/getActivityDetail.do";
    private static final String IMAGE = "/Application/Activity/setActivityImg.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    /** Opened as the add overlay opens it (MovementPostActivity.launch: no extras). */
    private MovementPostActivity openNew() {
        return Robolectric.buildActivity(MovementPostActivity.class,
                new Intent(app, MovementPostActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((ImageTextItemView) activity.findViewById(id)).getTextView().getText().toString();
    }

    /** Clicks the row and answers the screen it opened with the data. */
    private static void answer(Activity activity, int row, Intent data) {
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    /** Clicks the row and picks the day, daysFromNow ahead at hour:00, in its date-time picker. */
    private static void pickDate(Activity activity, int row, int daysFromNow, int hour) {
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromNow);
        find(dialog.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent edited(int type, String value) {
        return new Intent().putExtra("contant_type", type).putExtra("contant_value", value);
    }

    @Test
    public void aMissingThemeAndAnEndBeforeTheStartAreRefused() {
        MovementPostActivity activity = openNew();
        answer(activity, R.id.it_home_img, new Intent().putExtra("constant_picture", "/sdcard/cover.jpg"));

        activity.findViewById(R.id.bt_right).performClick();
        assertEquals(app.getString(R.string.theme_empty), ShadowToast.getTextOfLatestToast());

        pickDate(activity, R.id.it_start, 5, 10);
        pickDate(activity, R.id.it_end, 5, 8);
        assertEquals(app.getString(R.string.un_end_time_2), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.it_end));
        assertNull(backend.server().lastRequest(ADD));
    }

    @Test
    public void aPostedMovementReachesTheServerAndItsCoverIsUploaded() throws Exception {
        backend.serve(ADD, "{\"result\":\"success\",\"activityId\":\"a-9\"}");
        backend.serve(IMAGE, "{\"result\":\"success\",\"imgId\":\"i-1\",\"imgUrl\":\"http://img/1.jpg\"}");
        File cover = File.createTempFile("cover", ".jpg");
        MovementPostActivity activity = openNew();
        answer(activity, R.id.it_home_img, new Intent().putExtra("constant_picture", cover.getPath()));
        answer(activity, R.id.it_theme, edited(1, "Hike"));
        MovementClass sport = new MovementClass();
        sport.readFromJson(new JSONObject("{\"id\":7,\"name\":\"Sport\"}"));
        answer(activity, R.id.it_class, new Intent().putExtra("movement_class", sport));
        pickDate(activity, R.id.it_start, 5, 10);
        pickDate(activity, R.id.it_end, 7, 18);
        pickDate(activity, R.id.it_sign_end, 4, 12);
        PoiInfo place = new PoiInfo();
        place.name = "Peak";
        place.location = new LatLng(22.27, 114.15);
        answer(activity, R.id.it_address, new Intent().putExtra("constant_data", place));
        answer(activity, R.id.it_intro, new Intent().putExtra("cloudconstant_CONTENT", "Bring water")
                .putParcelableArrayListExtra("cloudconstant_data", new ArrayList<android.os.Parcelable>()));
        assertEquals("Sport", text(activity, R.id.it_class));

        activity.findViewById(R.id.bt_right).performClick();
        Await.until(activity::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(ADD).body);
        assertEquals("Hike", sent.getString("theme"));
        assertEquals(7, sent.getInt("class"));
        assertEquals("Peak", sent.getString("address"));
        assertEquals("Bring water", sent.getString("introduction"));
        assertTrue(sent.getLong("closeTime") < sent.getLong("startingTime"));
        assertTrue(sent.getLong("startingTime") < sent.getLong("endTime"));
        assertEquals(MyMovementManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DataMigration.isPosting(app, "u-1"));

        final boolean[] uploaded = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uploaded[0] = intent.getBooleanExtra("cloudconstant_type", false)
                        && "a-9".equals(((Movement) intent.getParcelableExtra("cloudconstant_data")).getId());
            }
        }, new IntentFilter("com.zebra.core.upload.movement"));
        Intent upload = shadowOf(app).getNextStartedService();
        while (!UploadMovementService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(UploadMovementService.class, upload).handleIntent();
        JSONObject image = new JSONObject(backend.server().lastRequest(IMAGE).body);
        assertEquals("a-9", image.getString("activityId"));
        assertEquals(1, image.getInt("type"));
        assertTrue(uploaded[0]);
        assertFalse(DataMigration.isPosting(app, "u-1"));
    }

    @Test
    public void backKeepsADraftThatTheNextPostOpensWith() {
        MovementPostActivity activity = openNew();
        answer(activity, R.id.it_theme, edited(1, "Picnic"));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());

        assertEquals("Picnic", text(openNew(), R.id.it_theme));
    }

    @Test
    public void anEditSendsTheChangesWithTheDeletedPhotosAndTickets() throws Exception {
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        JSONObject movement = new JSONObject().put("activityId", "a-1").put("theme", "Old hike")
                .put("startingTime", now + 5 * day).put("endTime", now + 7 * day).put("closeTime", now + 4 * day)
                .put("homeImgUrl", "http://img/cover.jpg").put("address", "Peak").put("latitude", 22.27).put("longitude", 114.15).put("activityClassId", 7)
                .put("introduction", "Old text")
                .put("introductionImgList", new JSONArray("[{\"imgId\":\"p-1\",\"imgUrl\":\"http://img/p1.jpg\"}]"))
                .put("ticketList", new JSONArray("[{\"id\":5,\"name\":\"Adult\",\"budget\":20}]"));
        backend.serve(DETAIL, new JSONObject().put("result", "success").put("activityDetailList", movement).toString());
        backend.serve(UPDATE, "{\"result\":\"success\",\"errno\":0}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Movement posted = new Movement();
        posted.setId("a-1");
        MovementPostActivity.launchFromActivity(host, posted, true, "Edit", 3);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        MovementPostActivity activity = Robolectric.buildActivity(MovementPostActivity.class, intent).setup().get();
        Await.until(() -> "Old hike".equals(text(activity, R.id.it_theme)));

        answer(activity, R.id.it_theme, edited(1, "New hike"));
        ArrayList<String> deletedPhotos = new ArrayList<String>();
        deletedPhotos.add("p-1");
        answer(activity, R.id.it_intro, new Intent().putExtra("cloudconstant_CONTENT", "New text")
                .putStringArrayListExtra("EXTRA_DEL_PHOTO", deletedPhotos)
                .putParcelableArrayListExtra("cloudconstant_data", new ArrayList<android.os.Parcelable>()));
        ArrayList<String> deletedTickets = new ArrayList<String>();
        deletedTickets.add("5");
        answer(activity, R.id.it_pay, new Intent().putStringArrayListExtra("cloudconstant_data", deletedTickets)
                .putParcelableArrayListExtra("constant_data", new ArrayList<android.os.Parcelable>()));
        activity.findViewById(R.id.bt_right).performClick();
        Await.until(activity::isFinishing);

        JSONObject sent = new JSONObject(backend.server().lastRequest(UPDATE).body);
        assertEquals("a-1", sent.getString("activityId"));
        assertEquals("New hike", sent.getString("theme"));
        assertEquals("New text", sent.getString("introduction"));
        assertEquals("p-1", sent.getString("imgIds"));
        JSONObject ticket = sent.getJSONArray("ticketList").getJSONObject(0);
        assertEquals("5", ticket.getString("id"));
        assertEquals(1, ticket.getInt("isDelete"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
