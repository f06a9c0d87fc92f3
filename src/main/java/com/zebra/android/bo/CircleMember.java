package com.zebra.android.bo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子成员: the user's id, phone number and name in the circle.
 */
public class CircleMember {
    private String userId;
    private String phone;
    private String name;

    private CircleMember() {
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the keys that CircleApi sends for a member: "id", "phone" and "name". A missing key
     * gives null.
     */
    public static CircleMember fromJson(JSONObject json) {
        CircleMember member = new CircleMember();
        member.userId = json.optString("id", null);
        member.phone = json.optString("phone", null);
        member.name = json.optString("name", null);
        return member;
    }

    /**
     * Writes the keys that fromJson reads; null values are left out.
     */
    public void writeToJson(JSONObject json) throws JSONException {
        json.putOpt("id", userId);
        json.putOpt("phone", phone);
        json.putOpt("name", name);
    }
}
