package app.account;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zebra.android.bo.Contact;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.FriendDao;

import app.api.SocialContactApi;
import app.http.RequestResult;

import executor.BackgroundExecutor;

import session.Session;

import crypto.PhoneHasher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the stored contacts in step with the server, and the phone's contacts (read through the
 * ContactsContract provider) with the registered users among them.
 */
public class ContactRepository {

    private static final String MATCH_PREFS_PREFIX = "contact_matches_";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_STATUS = "status";

    /** The phone's contacts as loadContacts last read them, which syncContacts marks in place. */
    private static List<Contact> currentContacts;

    /**
     * Reloads the friend list of the signed-in user in the background and stores the entry of
     * this user, as after a friend request was accepted. Nothing changes when the request fails
     * or the user is not in the list.
     */
    public static void syncContact(final Context context, final Session session, final String userId) {
        final String me = SessionManager2.getUserId(session);
        if (me == null || userId == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RequestResult result = SocialContactApi.getFriendList(appContext, me);
                if (result == null || !result.isSuccess() || !(result.getData() instanceof List)) {
                    return;
                }
                for (Object item : (List<?>) result.getData()) {
                    if (item instanceof ContactUser) {
                        ContactUser contact = (ContactUser) item;
                        if (contact.getUser() != null && userId.equals(contact.getUser().getUserId())) {
                            ContactDataHelper.saveContactUser(appContext, session, contact);
                            FriendDao.saveFriend(appContext, me, contact);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * The phone's contacts with a number, one for each number, marked with what the last
     * syncContacts learnt: a registered contact has its user's id in avatarUrl, the user's name in
     * region and the follow relation (User.Codes) in type. The row's second line shows email, which
     * holds the number as the phone keeps it. Without the contacts permission the list is empty.
     * Blocking: call it off the main thread.
     *
     * @param user           the signed-in user, whose own number is left out
     * @param registeredOnly true for the registered contacts alone
     */
    public static List<Contact> loadContacts(Context context, Session session, User user,
            boolean registeredOnly) {
        Map<String, Contact> byNumber = new LinkedHashMap<String, Contact>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER },
                    null, null, null);
            if (cursor != null) {
                try {
                    String own = user != null ? PhoneHasher.hash(user.getTelnumber()) : "";
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        String number = cursor.getString(1);
                        String key = PhoneHasher.hash(number);
                        if (key.length() == 0 || key.equals(own) || byNumber.containsKey(key)) {
                            continue;
                        }
                        Contact contact = new Contact();
                        contact.setName(name != null ? name : "");
                        contact.setNumber(number);
                        contact.setEmail(number);
                        contact.setRemark("");
                        byNumber.put(key, contact);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        List<Contact> contacts = new ArrayList<Contact>(byNumber.values());
        applyMatches(context, SessionManager2.getUserId(session), contacts);
        currentContacts = contacts;
        if (!registeredOnly) {
            return contacts;
        }
        List<Contact> registered = new ArrayList<Contact>();
        for (Contact contact : contacts) {
            if (contact.getAvatarUrl() != null) {
                registered.add(contact);
            }
        }
        return registered;
    }

    /**
     * Sends the contacts' numbers to the server (contact/uploadv4.do), keeps the registered users
     * that it finds among them and marks those contacts (see loadContacts). Blocking: call it off
     * the main thread. Returns the server's result, or null without a signed-in user.
     *
     * @param contacts the contacts to send, or null for those that loadContacts read last
     */
    public static RequestResult syncContacts(Context context, Session session, List<Contact> contacts) {
        User me = SessionManager2.getUser(session);
        if (me == null) {
            return null;
        }
        if (contacts == null) {
            contacts = currentContacts != null ? currentContacts
                    : loadContacts(context, session, me, false);
        }
        RequestResult result = SocialContactApi.uploadContactsV4(context, me.getUserId(),
                me.getTelnumber(), contacts, false, false);
        if (result != null && result.isSuccess() && result.getData() instanceof List) {
            SharedPreferences.Editor editor = matchPrefs(context, me.getUserId()).edit();
            for (Object item : (List<?>) result.getData()) {
                if (!(item instanceof ContactUser)) {
                    continue;
                }
                User user = ((ContactUser) item).getUser();
                String key = PhoneHasher.hash(user.getTelnumber());
                if (key.length() == 0 || user.getUserId() == null) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put(KEY_USER_ID, user.getUserId());
                    json.put(KEY_USER_NAME, user.getUserName());
                    json.put(KEY_STATUS, user.getStatus());
                    editor.putString(key, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            editor.commit();
            applyMatches(context, me.getUserId(), contacts);
        }
        return result;
    }

    private static SharedPreferences matchPrefs(Context context, String userId) {
        return context.getSharedPreferences(MATCH_PREFS_PREFIX + userId, Context.MODE_PRIVATE);
    }

    private static void applyMatches(Context context, String userId, List<Contact> contacts) {
        if (userId == null) {
            return;
        }
        SharedPreferences prefs = matchPrefs(context, userId);
        for (Contact contact : contacts) {
            String stored = prefs.getString(PhoneHasher.hash(contact.getNumber()), null);
            if (TextUtils.isEmpty(stored)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(stored);
                contact.setAvatarUrl(json.getString(KEY_USER_ID));
                contact.setRegion(json.optString(KEY_USER_NAME, null));
                contact.setType(json.optInt(KEY_STATUS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
