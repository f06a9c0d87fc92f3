package com.zebra.android.data.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zebra.android.bo.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The users that each signed-in user blocked, as this device last learnt them (the server's
 * blacklist, then each block and unblock): the users themselves, and the set of their ids that
 * isBlocked reads. Each user's list is apart.
 */
public final class BlacklistStore {

    private static final String PREFS_NAME = "blacklist";
    private static final String KEY_USERS = "users_";
    private static final String KEY_IDS = "ids_";

    private BlacklistStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the user's blacklist with these users (and their ids).
     */
    public static void saveBlacklist(Context context, String userId, List<User> users) {
        if (userId == null) {
            return;
        }
        JSONArray array = new JSONArray();
        Set<String> ids = new HashSet<String>();
        for (User user : users) {
            try {
                JSONObject json = new JSONObject();
                user.writeToJson(json);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (user.getUserId() != null) {
                ids.add(user.getUserId());
            }
        }
        prefs(context).edit().putString(KEY_USERS + userId, array.toString())
                .putStringSet(KEY_IDS + userId, ids).apply();
    }

    public static void clearBlacklist(Context context, String userId) {
        if (userId == null) {
            return;
        }
        prefs(context).edit().remove(KEY_USERS + userId).remove(KEY_IDS + userId).apply();
    }

    /**
     * The user's blocked users as last stored, or an empty list.
     */
    public static List<User> getBlacklist(Context context, String userId) {
        List<User> users = new ArrayList<User>();
        String stored = userId == null ? null : prefs(context).getString(KEY_USERS + userId, null);
        if (stored == null) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                User user = new User();
                user.readFromJson(array.getJSONObject(i));
                users.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Replaces the set of ids that the user blocked, leaving the stored users as they are.
     */
    public static void saveBlockedIds(Context context, String userId, Collection<String> blockedIds) {
        if (userId == null) {
            return;
        }
        prefs(context).edit().putStringSet(KEY_IDS + userId, new HashSet<String>(blockedIds)).apply();
    }

    public static boolean isBlocked(Context context, String userId, String otherUserId) {
        if (userId == null || otherUserId == null) {
            return false;
        }
        Set<String> ids = prefs(context).getStringSet(KEY_IDS + userId, null);
        return ids != null && ids.contains(otherUserId);
    }

    /**
     * Adds the other user to the user's blacklist, or takes them off it, as after a block or an
     * unblock that the server accepted.
     */
    public static void setBlocked(Context context, String userId, User other, boolean blocked) {
        if (userId == null || other == null || other.getUserId() == null) {
            return;
        }
        List<User> users = getBlacklist(context, userId);
        for (int i = users.size() - 1; i >= 0; i--) {
            if (other.getUserId().equals(users.get(i).getUserId())) {
                users.remove(i);
            }
        }
        if (blocked) {
            users.add(other);
        }
        Set<String> ids = new HashSet<String>(prefs(context).getStringSet(KEY_IDS + userId,
                new HashSet<String>()));
        if (blocked) {
            ids.add(other.getUserId());
        } else {
            ids.remove(other.getUserId());
        }
        saveBlacklist(context, userId, users);
        saveBlockedIds(context, userId, ids);
    }
}
