package com.zebra.android.user;

import static com.zebra.android.user.UsersTestSupport.ME;
import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.data.user.BlacklistStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendRule;

/**
 * The blacklist (My friends, then Blacklist): the blocked users from the server, and unblocking
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    static final String BLACKLIST = "/Auth/social/im/getBlacklist.do";
    static final String UPDATE = "/Auth/social/im/mobBlacklist.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BlackListActivity screen;
    private ListView list;

    @Before
    public void openBlacklist() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(BLACKLIST, "{\"result\":\"success\",\"blacklist\":["
                + "{\"userId\":\"u-7\",\"userName\":\"Spam\"},{\"userId\":\"u-8\",\"userName\":\"Troll\"}]}");
        MyFriendActivity friends = UsersTestSupport.openMyFriends();
        screen = follow(friends, friends.findViewById(R.id.ll_blacklist), BlackListActivity.class);
        list = (ListView) screen.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
    }

    private void unblockFirst() {
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unblock).performClick();
    }

    @Test
    public void theBlockedUsersShowAndAreStored() throws Exception {
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
        assertEquals("Spam", first.getText().toString());
        assertEquals(ME, new JSONObject(backend.server().lastRequest(BLACKLIST).body).getString("userid"));
        assertTrue(BlacklistStore.isBlocked(app, ME, "u-8"));
    }

    @Test
    public void unblockingRemovesTheUser() throws Exception {
        backend.serve(UPDATE, "{\"result\":\"success\"}");
        unblockFirst();
        Await.until(() -> rows(list) == 1);
        JSONObject sent = new JSONObject(backend.server().lastRequest(UPDATE).body);
        assertEquals("delete", sent.getString("action"));
        assertEquals("u-7", sent.getString("blackid"));
        assertEquals(app.getString(R.string.unblock_success), ShadowToast.getTextOfLatestToast());
        assertFalse(BlacklistStore.isBlocked(app, ME, "u-7"));
    }

    @Test
    public void aFailedUnblockKeepsTheUser() throws Exception {
        backend.serve(UPDATE, "{\"result\":\"fail\",\"message\":\"Busy\"}");
        unblockFirst();
        Await.until(() -> app.getString(R.string.unblock_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(list));
        assertTrue(BlacklistStore.isBlocked(app, ME, "u-7"));
    }
}
