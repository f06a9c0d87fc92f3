package com.zebra.android.user;

import static com.zebra.android.user.UsersTestSupport.ME;
import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.data.user.FriendDao;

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
 * Adding a friend by keyword (My friends, then Add a friend): a hit opens the user's profile, the
 * own id the profile editor, and no hit says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

    static final String SEARCH = "/Auth/account/searchuser.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AddFriendActivity screen;

    @Before
    public void openAddFriend() throws Exception {
        UsersTestSupport.logIn();
        MyFriendActivity friends = UsersTestSupport.openMyFriends();
        screen = follow(friends, friends.findViewById(R.id.ll_add_friend), AddFriendActivity.class);
    }

    private void search(String keyword) {
        ((EditText) screen.findViewById(R.id.et_text)).setText(keyword);
        screen.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void aFoundUserOpensTheirProfileAndIsStored() throws Exception {
        backend.serve(SEARCH, "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-2\",\"userName\":\"Bob\"}}");
        search("13900001111");
        final Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = started(screen)) != null);
        assertEquals(UserDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("u-2", next[0].getStringExtra("cloudconstant_userid"));
        assertEquals("13900001111",
                new JSONObject(backend.server().lastRequest(SEARCH).body).getString("keyword"));
        assertEquals(1, FriendDao.getFriend(app, ME, "u-2").getRelation());
    }

    @Test
    public void theOwnIdOpensTheProfileEditorWithoutSearching() throws Exception {
        search(ME);
        Intent next = started(screen);
        assertEquals(PersonalInfoSetActivity.class.getName(), next.getComponent().getClassName());
        assertNull(backend.server().lastRequest(SEARCH));
    }

    @Test
    public void noHitSaysSo() throws Exception {
        backend.serve(SEARCH, "{\"result\":\"success\"}");
        search("nobody");
        Await.until(() -> app.getString(R.string.cannot_search_friend).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(screen));
    }
}
