package com.zebra.android.user;

import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.started;
import static com.zebra.android.user.UsersTestSupport.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;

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
 * My friends come from the server into the store; the friend search finds them there, opens one
 * and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSearchActivityTest {

    static final String FRIENDS = "/Auth/social/im/getfriendList.do";
    static final String DELETE = "/Auth/social/im/delBuddy.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private FriendSearchActivity search;
    private ListView results;

    @Before
    public void openSearch() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(FRIENDS, "{\"result\":\"success\",\"friend_list\":["
                + "{\"userId\":\"u-2\",\"userName\":\"Bob\",\"telnumber\":\"13900002222\"},"
                + "{\"userId\":\"u-3\",\"userName\":\"Carl\"}]}");
        final MyFriendActivity friends = UsersTestSupport.openMyFriends();
        final ListView friendList = (ListView) friends.findViewById(R.id.listview);
        Await.until(() -> rows(friendList) == 2);
        search = follow(friends, friends.findViewById(R.id.bt_right), FriendSearchActivity.class);
        results = (ListView) search.findViewById(R.id.listview);
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText("bo");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Await.until(() -> rows(results) == 1);
    }

    @Test
    public void aFoundFriendOpensTheirProfile() throws Exception {
        results.performItemClick(null, 0, 0);
        Intent next = started(search);
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-2", next.getStringExtra("cloudconstant_userid"));
    }

    @Test
    public void aFriendIsDeletedAfterConfirming() throws Exception {
        backend.serve(DELETE, "{\"result\":\"success\"}");
        results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
        tapDialog(R.id.btn_ok);
        Await.until(() -> rows(results) == 0);
        JSONObject sent = new JSONObject(backend.server().lastRequest(DELETE).body);
        assertEquals("u-2", sent.getString("buddyid"));
        assertEquals(UsersTestSupport.ME, sent.getString("userid"));
    }

    @Test
    public void aRefusedDeleteKeepsTheFriend() throws Exception {
        backend.serve(DELETE, "{\"result\":\"fail\",\"message\":\"Try again later\"}");
        results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
        tapDialog(R.id.btn_ok);
        Await.until(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.server().lastRequest(DELETE));
        assertEquals(1, rows(results));
    }
}
