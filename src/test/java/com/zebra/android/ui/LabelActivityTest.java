package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Label;
import com.zebra.android.view.LabelsView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * Interest labels, as the More tab opens them: the groups from getActivityLabel.do, at most four
 * labels, and save sends them with updateUserInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {

    private static final String LABELS = "/Application/Activity/getActivityLabel.do";
    private static final String UPDATE = "/Auth/banMaAccount/getUpdateUserInfo.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
        backend.serve(LABELS, "{\"result\":\"success\",\"parentLabelList\":[{\"id\":9,\"name\":\"Outdoor\","
                + "\"labelList\":[{\"id\":1,\"name\":\"Hiking\"},{\"id\":2,\"name\":\"Camping\"},"
                + "{\"id\":3,\"name\":\"Cycling\"},{\"id\":4,\"name\":\"Climbing\"},{\"id\":5,\"name\":\"Fishing\"}]}]}");
    }

    private LabelActivity open(boolean selection) throws Exception {
        List<Label> mine = new ArrayList<>();
        mine.add((Label) Label.JSON_CREATOR.parse(new JSONObject("{\"id\":1,\"name\":\"Hiking\"}")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (selection) {
            LabelActivity.startLabelSelection(host, mine, 101);
        } else {
            LabelActivity.startLabelEdit(host, mine, 101);
        }
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LabelActivity.class, started).setup().get();
    }

    private static LabelsView labels(LabelActivity activity) throws Exception {
        final LinearLayout container = (LinearLayout) activity.findViewById(R.id.ll_labels);
        Await.until(() -> container.getChildCount() == 1
                && ((LabelsView) container.getChildAt(0)).getChildCount() == 5);
        return (LabelsView) container.getChildAt(0);
    }

    @Test
    public void atMostFourLabelsAndSaveSendsThem() throws Exception {
        backend.serve(UPDATE, "{\"result\":\"success\"}");
        LabelActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_skip).getVisibility());
        LabelsView labels = labels(activity);
        assertTrue(labels.getChildAt(0).isSelected());

        labels.getChildAt(1).performClick();
        labels.getChildAt(2).performClick();
        labels.getChildAt(3).performClick();
        labels.getChildAt(4).performClick();
        assertEquals(app.getString(R.string.label_max_count, 4), ShadowToast.getTextOfLatestToast());
        assertFalse(labels.getChildAt(4).isSelected());

        activity.findViewById(R.id.bt_right).performClick();
        Await.until(activity::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(UPDATE).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("label", sent.getString("filed_name"));
        assertEquals("1,2,3,4", sent.getString("filed_value"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedSaveShowsTheServersMessageAndStays() throws Exception {
        backend.serve(UPDATE, "{\"result\":\"fail\",\"message\":\"Labels are closed\"}");
        LabelActivity activity = open(true);
        labels(activity).getChildAt(1).performClick();
        activity.findViewById(R.id.bt_right).performClick();
        Await.until(() -> "Labels are closed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inEditModeSaveReturnsTheChoiceWithoutTheServer() throws Exception {
        LabelActivity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_skip).getVisibility());
        labels(activity).getChildAt(2).performClick();
        activity.findViewById(R.id.bt_right).performClick();
        assertTrue(activity.isFinishing());
        List<Label> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("cloudconstant_data");
        assertEquals(2, chosen.size());
        assertEquals(3, chosen.get(1).getId());
        assertEquals(null, backend.server().lastRequest(UPDATE));
    }
}
