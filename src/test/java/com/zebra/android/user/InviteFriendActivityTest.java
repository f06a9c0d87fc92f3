package com.zebra.android.user;

import static com.zebra.android.user.UsersTestSupport.ME;
import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.started;
import static com.zebra.android.user.UsersTestSupport.tapDialog;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.ui.DialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendRule;

/**
 * Invitations (My friends, then Invite friends): the own code and the invited users from the
 * server, and binding an inviter's code.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    static final String INVITED = "/Application/level/getInvitedList.do";
    static final String URL = "/Application/level/getInvitedUrl.do";
    static final String BIND = "/Application/level/setInviteNumber.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private InviteFriendActivity screen;

    @Before
    public void openInvite() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(INVITED, "{\"result\":\"success\",\"exp\":600,\"inviteCode\":\"ZB123\",\"hasInviter\":0,"
                + "\"hasNext\":false,\"lastId\":0,\"invitedList\":[{\"id\":1,\"userId\":\"u-9\",\"userName\":\"Eve\","
                + "\"time\":1700000000000}]}");
        backend.serve(URL, "{\"result\":\"success\",\"url\":\"http://example.invalid/i\",\"content\":\"Join\"}");
        MyFriendActivity friends = UsersTestSupport.openMyFriends();
        screen = follow(friends, friends.findViewById(R.id.ll_invite_friend), InviteFriendActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 1);
    }

    private void enterCode(String code) {
        EditText field = (EditText) screen.findViewById(R.id.et_invite_code);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tapDialog(R.id.btn_ok);
    }

    @Test
    public void theCodeAndTheInvitedUsersShow() throws Exception {
        assertEquals("ZB123", ((TextView) screen.findViewById(R.id.tv_invite_code)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_invite_text).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_invite_code).getVisibility());
        assertEquals(ME, new JSONObject(backend.server().lastRequest(INVITED).body).getString("userId"));
    }

    @Test
    public void anInvitersCodeIsBound() throws Exception {
        backend.serve(BIND, "{\"result\":\"success\"}");
        enterCode("AB12");
        Await.until(() -> screen.findViewById(R.id.et_invite_code).getVisibility() == View.GONE);
        assertEquals("AB12", new JSONObject(backend.server().lastRequest(BIND).body).getString("inviteNumber"));
        Intent shown = started(screen);
        assertEquals(DialogActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        backend.serve(BIND, "{\"result\":\"fail\",\"message\":\"No such code\"}");
        enterCode("XX");
        Await.until(() -> "No such code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_invite_code).getVisibility());
    }
}
