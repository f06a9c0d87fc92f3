package com.zebra.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zebra.android.bo.User;
import com.zebra.android.data.UserTable.UserColumns;

import hk.taldazo.common.data.ContentUriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The known users (the signed-in user and the friends), one row each in MainContentProvider's
 * user table, keyed by user id. A UserInfo is stored with all its fields (its own writeToJson).
 */
public final class FriendStore {

    private static final String USER_ID_SELECTION = UserColumns.USER_ID + "=?";

    private FriendStore() {
    }

    private static Uri buildUserUri(Context context) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context), UserTable.PATH);
    }

    public static boolean contains(Context context, String userId) {
        if (userId == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(buildUserUri(context),
                new String[] { UserColumns._ID }, USER_ID_SELECTION, new String[] { userId }, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the user, replacing the stored copy of the same user id. A user without an id is not
     * stored. Returns whether a row was written.
     */
    public static boolean save(Context context, User user) {
        ContentValues cv = toContentValues(user);
        if (cv == null) {
            return false;
        }
        if (update(context, cv, user.getUserId())) {
            return true;
        }
        return context.getContentResolver().insert(buildUserUri(context), cv) != null;
    }

    /**
     * Replaces the stored copy of the user; returns false, storing nothing, when the user is not
     * stored yet.
     */
    public static boolean update(Context context, User user) {
        ContentValues cv = toContentValues(user);
        return cv != null && update(context, cv, user.getUserId());
    }

    private static boolean update(Context context, ContentValues cv, String userId) {
        return context.getContentResolver().update(buildUserUri(context), cv,
                USER_ID_SELECTION, new String[] { userId }) > 0;
    }

    private static ContentValues toContentValues(User user) {
        if (user == null || user.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            user.writeToJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put(UserColumns.USER_ID, user.getUserId());
        cv.put(UserColumns.USER_NAME, user.getUserName());
        cv.put(UserColumns.ICON_URL, user.getUserIconUrl());
        cv.put(UserColumns.CONTENT, json.toString());
        cv.put(UserColumns.UPDATE_TIME, System.currentTimeMillis());
        return cv;
    }
}
