package com.zebra.android.data.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zebra.android.bo.CircleMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of each circle as the signed-in user's device last received them, for the group
 * chat to name the senders before the server answers.
 */
public final class CircleMemberDao {

    private static final String PREFS_PREFIX = "circle_members_";

    private CircleMemberDao() {
    }

    private static SharedPreferences prefs(Context context, String userId) {
        return context.getApplicationContext().getSharedPreferences(
                PREFS_PREFIX + (userId == null ? "" : userId), Context.MODE_PRIVATE);
    }

    /** The circle's stored members, or null when none were stored. */
    public static List<CircleMember> getMembers(Context context, String userId, String circleId) {
        String stored = circleId == null ? null : prefs(context, userId).getString(circleId, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            List<CircleMember> members = new ArrayList<CircleMember>(array.length());
            for (int i = 0; i < array.length(); i++) {
                members.add(CircleMember.fromJson(array.getJSONObject(i)));
            }
            return members;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the circle's stored members. */
    public static void saveMembers(Context context, String userId, String circleId, List<CircleMember> members) {
        if (circleId == null || members == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (CircleMember member : members) {
                JSONObject json = new JSONObject();
                member.writeToJson(json);
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs(context, userId).edit().putString(circleId, array.toString()).apply();
    }
}
