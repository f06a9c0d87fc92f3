package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.ui.base.PageTabActivtyBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MyMovementManagerActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    @Test
    public void theTwoTabsShowPostedAndDelegatedMovementsAndBackAfterAPostOpensTheMoreTab() {
        // As MovementPostActivity opens it after a new post.
        MyMovementManagerActivity activity = Robolectric.buildActivity(MyMovementManagerActivity.class,
                new Intent(app, MyMovementManagerActivity.class).putExtra("isnew_post", true)).setup().get();
        assertEquals(app.getString(R.string.i_post),
                ((TextView) activity.findViewById(R.id.tv_tab_first)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(PageTabActivtyBase.TAB_FIRST)
                instanceof MovementListFragment2);

        activity.findViewById(R.id.tv_tab_second).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(PageTabActivtyBase.TAB_SECOND)
                instanceof MovementListFragment);

        activity.onBackPressed();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZebraActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("TAG_TAB_MORE", more.getStringExtra(ZebraActivity.EXTRA_SELECT_TAB));
        assertTrue(activity.isFinishing());
    }
}
