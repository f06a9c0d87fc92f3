package com.zebra.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zebra.android.bo.ActivityObject.PostStatus;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.ActivityTable.ActivityColumns;

import hk.taldazo.common.data.ContentUriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The movements a user posts from this device, kept in MainContentProvider's activity table (kind
 * local) while they are being posted or after posting failed, keyed by the movement's activity
 * id; and the cached copy of a viewed movement (MessageStore.saveMovement). Without a signed-in
 * user (a null id) the rows are kept under "".
 */
public final class DataMigration {

    private static final String LOCAL_SELECTION = ActivityColumns.OWNER + "=? AND "
            + ActivityColumns.KIND + "=" + ActivityTable.KIND_LOCAL;
    private static final String LOCAL_ID_SELECTION = LOCAL_SELECTION + " AND "
            + ActivityColumns.ACTIVITY_ID + "=?";

    private DataMigration() {
    }

    private static String owner(String userId) {
        return userId == null ? "" : userId;
    }

    private static Uri buildActivityUri(Context context) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context),
                ActivityTable.PATH);
    }

    /**
     * Brings the local movements of an earlier app version up to date: any of them still marked
     * POSTING had their upload cut off by the update, so they are marked FAILED, to be sent again,
     * and no longer block posting (isPosting). Returns how many were marked.
     */
    public static int migrate(Context context) {
        ContentValues cv = new ContentValues();
        cv.put(ActivityColumns.POST_STATUS, PostStatus.FAILED.getValue());
        return context.getContentResolver().update(buildActivityUri(context), cv,
                ActivityColumns.KIND + "=? AND " + ActivityColumns.POST_STATUS + "=?",
                new String[] { String.valueOf(ActivityTable.KIND_LOCAL),
                        String.valueOf(PostStatus.POSTING.getValue()) });
    }

    /**
     * Whether one of the user's local movements is being posted; a second one must wait.
     */
    public static boolean isPosting(Context context, String userId) {
        Cursor cursor = context.getContentResolver().query(buildActivityUri(context),
                new String[] { ActivityColumns._ID },
                LOCAL_SELECTION + " AND " + ActivityColumns.POST_STATUS + "=?",
                new String[] { owner(userId), String.valueOf(PostStatus.POSTING.getValue()) }, null);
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
     * The user's local movements, the last written first.
     */
    public static List<Movement> loadLocal(Context context, String userId) {
        return query(context, LOCAL_SELECTION, new String[] { owner(userId) });
    }

    /**
     * The user's local movement with this id, or null.
     */
    public static Movement getLocalMovement(Context context, String userId, String id) {
        if (id == null) {
            return null;
        }
        List<Movement> found = query(context, LOCAL_ID_SELECTION, new String[] { owner(userId), id });
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The copy of the movement kept when the user last viewed it, or null.
     */
    public static Movement getCachedMovement(Context context, String userId, String movementId) {
        if (movementId == null) {
            return null;
        }
        List<Movement> found = query(context,
                ActivityColumns.OWNER + "=? AND " + ActivityColumns.KIND + "="
                        + ActivityTable.KIND_VIEWED + " AND " + ActivityColumns.ACTIVITY_ID + "=?",
                new String[] { owner(userId), movementId });
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Keeps the movement as a local movement of the user, replacing one with the same id.
     * Returns false when it could not be stored.
     */
    public static boolean saveLocalMovement(Context context, String userId, Movement movement) {
        return movement != null
                && updateLocalMovement(context, userId, movement.getActivityId(), movement);
    }

    /**
     * Replaces the user's local movement stored under id with this movement, whose own id may
     * differ (a posted movement gets the server's id); stores it anew when none is stored under
     * id. Returns false when it could not be stored.
     */
    public static boolean updateLocalMovement(Context context, String userId, String id, Movement movement) {
        ContentValues cv = toContentValues(userId, movement);
        if (cv == null) {
            return false;
        }
        Uri uri = buildActivityUri(context);
        if (id != null) {
            if (!id.equals(movement.getActivityId())) {
                // A row already under the new id gives way to the one being renamed.
                context.getContentResolver().delete(uri, LOCAL_ID_SELECTION,
                        new String[] { owner(userId), movement.getActivityId() });
            }
            if (context.getContentResolver().update(uri, cv, LOCAL_ID_SELECTION,
                    new String[] { owner(userId), id }) > 0) {
                return true;
            }
        }
        return context.getContentResolver().insert(uri, cv) != null;
    }

    /**
     * Drops the user's local movement with this id.
     */
    public static int deleteLocal(Context context, String userId, String id) {
        if (id == null) {
            return 0;
        }
        return context.getContentResolver().delete(buildActivityUri(context), LOCAL_ID_SELECTION,
                new String[] { owner(userId), id });
    }

    private static ContentValues toContentValues(String userId, Movement movement) {
        if (movement == null || movement.getActivityId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            movement.writeToJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put(ActivityColumns.OWNER, owner(userId));
        cv.put(ActivityColumns.ACTIVITY_ID, movement.getActivityId());
        cv.put(ActivityColumns.KIND, ActivityTable.KIND_LOCAL);
        if (movement.getPostStatus() == null) {
            cv.putNull(ActivityColumns.POST_STATUS);
        } else {
            cv.put(ActivityColumns.POST_STATUS, movement.getPostStatus().getValue());
        }
        cv.put(ActivityColumns.CONTENT, json.toString());
        cv.put(ActivityColumns.LOG_TIME, System.currentTimeMillis());
        return cv;
    }

    private static List<Movement> query(Context context, String selection, String[] args) {
        List<Movement> movements = new ArrayList<Movement>();
        Cursor cursor = context.getContentResolver().query(buildActivityUri(context),
                new String[] { ActivityColumns.CONTENT }, selection, args,
                ActivityColumns.LOG_TIME + " DESC");
        if (cursor == null) {
            return movements;
        }
        try {
            while (cursor.moveToNext()) {
                Movement movement = new Movement();
                movement.readFromJson(new JSONObject(cursor.getString(0)));
                movements.add(movement);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return movements;
    }
}
