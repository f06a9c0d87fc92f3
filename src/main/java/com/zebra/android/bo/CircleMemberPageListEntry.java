package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a circle's members, listed under "member_list".
 */
public class CircleMemberPageListEntry implements ParsedResult {
    private List<CircleMember> members;

    private CircleMemberPageListEntry() {
    }

    /**
     * null when the reply had no "member_list" array.
     */
    public List<CircleMember> getMembers() {
        return members;
    }

    public static final ResultCallback PARSER = new ResultCallback<CircleMemberPageListEntry>() {
        @Override
        public CircleMemberPageListEntry parse(JSONObject json) throws JSONException {
            CircleMemberPageListEntry entry = new CircleMemberPageListEntry();
            JSONArray array = json.optJSONArray("member_list");
            if (array != null) {
                entry.members = new ArrayList<CircleMember>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws JSONException and fails the whole parse.
                    entry.members.add(CircleMember.fromJson(array.getJSONObject(i)));
                }
            }
            return entry;
        }
    };
}
