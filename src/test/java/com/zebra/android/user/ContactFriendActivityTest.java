package com.zebra.android.user;

import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Contact;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendRule;

/**
 * The phone's contacts (My friends, then the phone contacts): the numbers go to the server, the
 * registered contacts come first, an unregistered one is invited by SMS and a registered one
 * followed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFriendActivityTest {

    static final String UPLOAD = "/Auth/contact/uploadv4.do";
    static final String CONCERN = "/Application/Concern/addConcern.do";

    /** The phone's contacts provider: the phone numbers that the test puts in. */
    public static class PhoneContacts extends ContentProvider {
        private final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? row[0]
                            : Phone.NUMBER.equals(projection[i]) ? row[1] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[] { values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER) });
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ContactFriendActivity screen;
    private ListView list;

    private void putContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    @Before
    public void openContacts() throws Exception {
        UsersTestSupport.logIn();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        putContact("Zed", "136 0000 6666");
        putContact("Dora", "+86 137-0000-5555");
        putContact("Anna", "13500007777");
        backend.serve(UPLOAD, "{\"result\":\"success\",\"user_list\":[{\"userId\":\"u-5\",\"userName\":\"Dora Z\","
                + "\"telnumber\":\"8613700005555\",\"status\":0}]}");
        MyFriendActivity friends = UsersTestSupport.openMyFriends();
        screen = follow(friends, friends.findViewById(R.id.ll_contact_friend), ContactFriendActivity.class);
        list = (ListView) screen.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 3);
    }

    private Contact contact(int position) {
        return (Contact) list.getItemAtPosition(position);
    }

    private View button(int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.ll_button);
    }

    @Test
    public void theRegisteredContactsComeFirst() throws Exception {
        assertEquals("u-5", contact(0).getAvatarUrl());
        assertEquals("Anna", contact(1).getName());
        assertEquals("Zed", contact(2).getName());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.title_registered),
                ((TextView) first.findViewById(R.id.title)).getText().toString());
        JSONArray sent = new JSONObject(backend.server().lastRequest(UPLOAD).body).getJSONArray("contact_list");
        assertEquals(3, sent.length());
    }

    @Test
    public void anUnregisteredContactIsInvitedBySms() throws Exception {
        button(1).performClick();
        Intent sms = started(screen);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13500007777", sms.getDataString());
        assertEquals(app.getString(R.string.invite_user_text), sms.getStringExtra("sms_body"));
        assertNull(backend.server().lastRequest(CONCERN));
    }

    @Test
    public void aRegisteredContactIsFollowed() throws Exception {
        backend.serve(CONCERN, "{\"result\":\"success\"}");
        button(0).performClick();
        Await.until(() -> backend.server().lastRequest(CONCERN) != null);
        assertEquals(true, backend.server().lastRequest(CONCERN).body.contains("u-5"));
    }
}
