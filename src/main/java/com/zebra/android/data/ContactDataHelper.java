package com.zebra.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.data.user.BlacklistStore;
import com.zebra.android.data.user.CircleDataHelper;
import com.zebra.android.data.user.FriendDao;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.SocialContactApi;
import app.http.RequestResult;

import session.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user's contacts and circles as stored on this device. Contacts are kept per
 * account, one JSON entry for each contact's user id; circles are read from CircleDataHelper.
 * Without a signed-in user nothing is found and nothing is stored.
 */
public final class ContactDataHelper {

    private static final String PREFS_PREFIX = "contacts_";

    private static final String KEY_CONTACT_ID = "contactId";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LAST_CONTACT_TIME = "lastContactTime";
    private static final String KEY_RELATION = "relation";

    private ContactDataHelper() {
    }

    /**
     * The stored contact with this user id, or null.
     */
    public static ContactUser getContactUser(Context context, Session session, String userId) {
        SharedPreferences prefs = prefs(context, session);
        if (prefs == null || userId == null) {
            return null;
        }
        String stored = prefs.getString(userId, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            User user = new User();
            user.readFromJson(json);
            ContactUser contact = new ContactUser(user);
            contact.setContactId(json.optLong(KEY_CONTACT_ID));
            contact.setNickName(json.optString(KEY_NICK_NAME, null));
            contact.setPhone(json.optString(KEY_PHONE, null));
            contact.setEmail(json.optString(KEY_EMAIL, null));
            contact.setLastContactTime(json.optLong(KEY_LAST_CONTACT_TIME));
            contact.setRelation(json.optInt(KEY_RELATION));
            return contact;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the contact under its user's id, replacing any earlier entry. A contact without a
     * user id is not stored.
     */
    public static void saveContactUser(Context context, Session session, ContactUser contact) {
        SharedPreferences prefs = prefs(context, session);
        if (prefs == null || contact == null || contact.getUser() == null
                || contact.getUser().getUserId() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            contact.getUser().writeToJson(json);
            json.put(KEY_CONTACT_ID, contact.getContactId());
            json.put(KEY_NICK_NAME, contact.getNickName());
            json.put(KEY_PHONE, contact.getPhone());
            json.put(KEY_EMAIL, contact.getEmail());
            json.put(KEY_LAST_CONTACT_TIME, contact.getLastContactTime());
            json.put(KEY_RELATION, contact.getRelation());
            prefs.edit().putString(contact.getUser().getUserId(), json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name the user knows the contact by: the remark, else the user name, else the phone;
     * null when the contact is not stored.
     */
    public static String getContactName(Context context, Session session, String userId) {
        ContactUser contact = getContactUser(context, session, userId);
        if (contact == null || contact.getUser() == null) {
            return null;
        }
        User user = contact.getUser();
        if (!TextUtils.isEmpty(user.getRemark())) {
            return user.getRemark();
        }
        if (!TextUtils.isEmpty(user.getUserName())) {
            return user.getUserName();
        }
        return contact.getPhone();
    }

    /**
     * The circle as last fetched, or null; see CircleDataHelper.getCircleInfo.
     */
    public static CircleInfo getCircleInfo(Context context, Session session, String circleId) {
        String me = SessionManager2.getUserId(session);
        if (me == null) {
            return null;
        }
        return CircleDataHelper.getCircleInfo(context, me, circleId);
    }

    /**
     * Whether the signed-in user blocked this user, as BlacklistStore last learnt it.
     */
    public static boolean isBlocked(Context context, Session session, String userId) {
        return BlacklistStore.isBlocked(context, SessionManager2.getUserId(session), userId);
    }

    /**
     * Replaces the ids that the signed-in user blocked (the server's blacklist) in BlacklistStore.
     */
    public static void saveBlockedIds(Context context, List<String> blockedIds) {
        BlacklistStore.saveBlockedIds(context,
                SessionManager2.getUserId(SessionManager.getSession(context)), blockedIds);
    }

    private static SharedPreferences prefs(Context context, Session session) {
        String me = SessionManager2.getUserId(session);
        if (me == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_PREFIX + me, Context.MODE_PRIVATE);
    }

    /**
     * Reloads the signed-in user's friend list from the server and stores every contact in it (here
     * and in FriendDao). Blocking: call it off the main thread. A failed request changes nothing.
     */
    public static void sync(Context context, Session session) {
        String userId = SessionManager2.getUserId(session);
        if (userId == null) {
            return;
        }
        RequestResult result = SocialContactApi.getFriendList(context, userId);
        if (result != null && result.isSuccess() && result.getData() instanceof List) {
            for (Object item : (List<?>) result.getData()) {
                if (item instanceof ContactUser) {
                    saveContactUser(context, session, (ContactUser) item);
                    FriendDao.saveFriend(context, userId, (ContactUser) item);
                }
            }
        }
    }
}
