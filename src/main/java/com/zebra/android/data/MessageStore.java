package com.zebra.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zebra.android.bo.Movement;
import com.zebra.android.data.ActivityTable.ActivityColumns;
import com.zebra.android.data.MessageTable.MessageColumns;

import hk.taldazo.common.data.ContentUriBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What each user receives and looks at, kept on the device: the notification messages
 * (MainContentProvider's message table), the movements the user viewed (its activity table) and
 * the search keywords the user entered (preferences). Each user's data is apart; without a
 * signed-in user (a null id) the data is kept under "".
 */
public final class MessageStore {

    /** Message states (MessageColumns.STATE). */
    public static final int STATE_SENDING = 0;
    public static final int STATE_RECEIVING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private static final int MAX_SEARCH_HISTORY = 100;
    private static final String HISTORY_PREFS_PREFIX = "search_history_";
    private static final String KEY_HISTORY = "entries";
    private static final String KEY_WORD = "key";
    private static final String KEY_TYPE = "type";

    private MessageStore() {
    }

    private static String owner(String userId) {
        return userId == null ? "" : userId;
    }

    /**
     * The user's messages: queries, updates and deletes on this URI see only them.
     */
    public static Uri getMessageUri(Context context, String userId) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context),
                MessageTable.PATH, owner(userId));
    }

    /**
     * Opens the user's messages after sign-in (the provider makes or upgrades its database on
     * first use) and returns how many are stored.
     */
    public static int init(Context context, String userId) {
        Cursor cursor = context.getContentResolver().query(getMessageUri(context, userId),
                new String[] { MessageColumns._ID }, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks failed the user's messages still in the given state (STATE_SENDING or
     * STATE_RECEIVING): after a sign-in no transfer of an earlier run is going on. Returns how many
     * were marked.
     */
    public static int updateState(Context context, String userId, int state) {
        ContentValues cv = new ContentValues();
        cv.put(MessageColumns.STATE, STATE_FAILED);
        return context.getContentResolver().update(getMessageUri(context, userId), cv,
                MessageColumns.STATE + "=?", new String[] { String.valueOf(state) });
    }

    /**
     * Marks all the user's messages read, once the user has seen the list.
     */
    public static int resetTarget(Context context, String userId) {
        ContentValues cv = new ContentValues();
        cv.put(MessageColumns.READ, 1);
        return context.getContentResolver().update(getMessageUri(context, userId), cv,
                MessageColumns.READ + "=0", null);
    }

    /**
     * Keeps a notification message (an "activity" message about a movement) for the user, unread.
     */
    public static Uri saveNotification(Context context, String userId, String sender, String senderName,
                                       String receiver, String content, String messageType, long time) {
        ContentValues cv = new ContentValues();
        cv.put(MessageColumns.OWNER, owner(userId));
        cv.put(MessageColumns.SENDER, sender);
        cv.put(MessageColumns.SENDER_NAME, senderName);
        cv.put(MessageColumns.RECEIVER, receiver);
        cv.put(MessageColumns.CONTENT, content);
        cv.put(MessageColumns.MESSAGE_TYPE, messageType);
        cv.put(MessageColumns.MESSAGE_TIME, time);
        cv.put(MessageColumns.STATE, STATE_DONE);
        cv.put(MessageColumns.READ, 0);
        return context.getContentResolver().insert(getMessageUri(context, userId), cv);
    }

    public static int deleteAllMessages(Context context, String userId) {
        return context.getContentResolver().delete(getMessageUri(context, userId), null, null);
    }

    /**
     * Deletes the user's message whose _id is messageId.
     */
    public static int deleteMessage(Context context, String userId, String messageId) {
        return context.getContentResolver().delete(getMessageUri(context, userId),
                MessageColumns._ID + "=?", new String[] { messageId });
    }

    private static Uri buildActivityUri(Context context) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context),
                ActivityTable.PATH);
    }

    /**
     * Keeps the movement as viewed now by the user, replacing an earlier view of it. A movement
     * without an id is not kept.
     */
    public static void saveMovement(Context context, String userId, Movement movement) {
        if (movement == null || movement.getActivityId() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            movement.writeToJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(ActivityColumns.OWNER, owner(userId));
        cv.put(ActivityColumns.ACTIVITY_ID, movement.getActivityId());
        cv.put(ActivityColumns.KIND, ActivityTable.KIND_VIEWED);
        cv.put(ActivityColumns.CONTENT, json.toString());
        cv.put(ActivityColumns.LOG_TIME, System.currentTimeMillis());
        Uri uri = buildActivityUri(context);
        int updated = context.getContentResolver().update(uri, cv,
                ActivityColumns.OWNER + "=? AND " + ActivityColumns.ACTIVITY_ID + "=? AND "
                        + ActivityColumns.KIND + "=?",
                new String[] { owner(userId), movement.getActivityId(),
                        String.valueOf(ActivityTable.KIND_VIEWED) });
        if (updated == 0) {
            context.getContentResolver().insert(uri, cv);
        }
    }

    /**
     * The movements the user viewed, last viewed first, at most limit of them, each with its view
     * time as history log time. A positive before returns only those viewed earlier than it, for
     * the next page. Returns null when the store cannot be read.
     */
    public static List<Movement> loadSearchMovements(Context context, String userId, long before, int limit) {
        String selection = ActivityColumns.OWNER + "=? AND " + ActivityColumns.KIND + "=?";
        List<String> args = new ArrayList<String>();
        args.add(owner(userId));
        args.add(String.valueOf(ActivityTable.KIND_VIEWED));
        if (before > 0) {
            selection += " AND " + ActivityColumns.LOG_TIME + "<?";
            args.add(String.valueOf(before));
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentUriBuilder.limit(buildActivityUri(context), limit),
                    new String[] { ActivityColumns.CONTENT, ActivityColumns.LOG_TIME },
                    selection, args.toArray(new String[args.size()]),
                    ActivityColumns.LOG_TIME + " DESC");
            List<Movement> movements = new ArrayList<Movement>();
            while (cursor.moveToNext()) {
                Movement movement = new Movement();
                movement.readFromJson(new JSONObject(cursor.getString(0)));
                movement.setHistoryLogTime(cursor.getLong(1));
                movements.add(movement);
            }
            return movements;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static SharedPreferences historyPrefs(Context context, String userId) {
        return context.getSharedPreferences(HISTORY_PREFS_PREFIX + owner(userId), Context.MODE_PRIVATE);
    }

    private static JSONArray readHistory(SharedPreferences prefs) {
        try {
            return new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Puts the keyword first in the user's search history of that type; an equal earlier entry is
     * dropped, and the history keeps the newest 100. An empty keyword is not kept.
     */
    public static void addSearchHistory(Context context, String userId, String key, int type) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = historyPrefs(context, userId);
        JSONArray old = readHistory(prefs);
        JSONArray entries = new JSONArray();
        try {
            entries.put(new JSONObject().put(KEY_WORD, key).put(KEY_TYPE, type));
            for (int i = 0; i < old.length() && entries.length() < MAX_SEARCH_HISTORY; i++) {
                JSONObject entry = old.optJSONObject(i);
                if (entry != null && !(key.equals(entry.optString(KEY_WORD))
                        && type == entry.optInt(KEY_TYPE))) {
                    entries.put(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs.edit().putString(KEY_HISTORY, entries.toString()).apply();
    }

    /**
     * The user's search keywords of every type, newest first: at most limit of them, after
     * skipping offset.
     */
    public static List<String> loadSearchHistory(Context context, String userId, int limit, int offset) {
        JSONArray entries = readHistory(historyPrefs(context, userId));
        List<String> keys = new ArrayList<String>();
        for (int i = offset; i < entries.length() && keys.size() < limit; i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                keys.add(entry.optString(KEY_WORD));
            }
        }
        return keys;
    }

    /**
     * Drops the user's search keywords of that type.
     */
    public static void clearSearchHistory(Context context, String userId, int type) {
        SharedPreferences prefs = historyPrefs(context, userId);
        JSONArray old = readHistory(prefs);
        JSONArray entries = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            JSONObject entry = old.optJSONObject(i);
            if (entry != null && entry.optInt(KEY_TYPE) != type) {
                entries.put(entry);
            }
        }
        prefs.edit().putString(KEY_HISTORY, entries.toString()).apply();
    }
}
