package com.zebra.android.data.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.data.FriendTable;
import com.zebra.android.data.FriendTable.FriendColumns;
import com.zebra.android.data.MainContentProvider;

import hk.taldazo.common.data.ContentUriBuilder;

import utils.PinyinUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users that each signed-in user knows, kept in FriendTable: friends (relation 0) and the
 * users met through a search, a profile or a chat (relation 1). The rows of one owner are served
 * at getContentUri, so a CursorLoader on it follows every change.
 */
public final class FriendDao {

    /** The columns of a row, for queries on getContentUri; toContactUser reads them. */
    public static final String[] PROJECTION = {
            FriendColumns._ID, FriendColumns.USER_ID, FriendColumns.USER_NAME,
            FriendColumns.REMARK, FriendColumns.PHONE_NUMBER, FriendColumns.ICON_URL,
            FriendColumns.IDENTITY, FriendColumns.SPELL_KEY, FriendColumns.CONTENT };

    private static final String USER_ID_SELECTION = FriendColumns.USER_ID + "=?";

    private FriendDao() {
    }

    /**
     * The owner's rows: queries, updates and deletes on this URI see only them.
     */
    public static Uri getContentUri(Context context, String ownerId) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context),
                FriendTable.PATH, ownerId == null ? "" : ownerId);
    }

    /**
     * The contact on the cursor's current row (a query with PROJECTION).
     */
    public static ContactUser toContactUser(Cursor cursor) {
        User user = new User();
        String content = getString(cursor, FriendColumns.CONTENT);
        if (!TextUtils.isEmpty(content)) {
            try {
                user.readFromJson(new JSONObject(content));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        user.setUserId(getString(cursor, FriendColumns.USER_ID));
        if (TextUtils.isEmpty(user.getUserName())) {
            user.setUserName(getString(cursor, FriendColumns.USER_NAME));
        }
        if (TextUtils.isEmpty(user.getUserIconUrl())) {
            user.setUserIconUrl(getString(cursor, FriendColumns.ICON_URL));
        }
        user.setRemark(getString(cursor, FriendColumns.REMARK));
        ContactUser contact = new ContactUser(user);
        contact.setPhone(getString(cursor, FriendColumns.PHONE_NUMBER));
        int identity = cursor.getColumnIndex(FriendColumns.IDENTITY);
        if (identity >= 0) {
            contact.setRelation(cursor.getInt(identity));
        }
        return contact;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * Stores the contact for the owner, replacing the owner's row of the same user. A contact
     * without a user id, or a null owner, stores nothing. Returns whether a row was written.
     */
    public static boolean saveFriend(Context context, String ownerId, ContactUser contact) {
        if (ownerId == null || contact == null || contact.getUser() == null
                || contact.getUser().getUserId() == null) {
            return false;
        }
        User user = contact.getUser();
        ContentValues cv = new ContentValues();
        cv.put(FriendColumns.OWNER, ownerId);
        cv.put(FriendColumns.USER_ID, user.getUserId());
        cv.put(FriendColumns.USER_NAME, user.getUserName());
        cv.put(FriendColumns.REMARK, user.getRemark());
        cv.put(FriendColumns.PHONE_NUMBER, !TextUtils.isEmpty(contact.getPhone())
                ? contact.getPhone() : user.getTelnumber());
        cv.put(FriendColumns.ICON_URL, user.getUserIconUrl());
        cv.put(FriendColumns.IDENTITY, contact.getRelation());
        cv.put(FriendColumns.SPELL_KEY, PinyinUtils.toPinyin(contact.getDisplayName()));
        JSONObject json = new JSONObject();
        try {
            user.writeToJson(json);
            cv.put(FriendColumns.CONTENT, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.put(FriendColumns.UPDATE_TIME, System.currentTimeMillis());
        Uri uri = getContentUri(context, ownerId);
        if (context.getContentResolver().update(uri, cv, USER_ID_SELECTION,
                new String[] { user.getUserId() }) > 0) {
            return true;
        }
        return context.getContentResolver().insert(uri, cv) != null;
    }

    /**
     * The owner's stored contact with this user id, or null.
     */
    public static ContactUser getFriend(Context context, String ownerId, String userId) {
        if (ownerId == null || userId == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(getContentUri(context, ownerId),
                PROJECTION, USER_ID_SELECTION, new String[] { userId }, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? toContactUser(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Makes the user the owner's friend (relation 0), as after an accepted friend request. A user
     * not stored yet is stored with the id alone until its info is loaded.
     */
    public static boolean addFriend(Context context, String ownerId, String userId) {
        ContactUser contact = getFriend(context, ownerId, userId);
        if (contact == null) {
            User user = new User();
            user.setUserId(userId);
            contact = new ContactUser(user);
        }
        contact.setRelation(0);
        return saveFriend(context, ownerId, contact);
    }

    /**
     * Removes the owner's row of the user; returns the number of rows removed.
     */
    public static int deleteFriend(Context context, String ownerId, String userId) {
        if (ownerId == null || userId == null) {
            return 0;
        }
        return context.getContentResolver().delete(getContentUri(context, ownerId),
                USER_ID_SELECTION, new String[] { userId });
    }
}
