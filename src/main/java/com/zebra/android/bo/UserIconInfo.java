package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of an avatar upload (AuthApi.setUserIcon and setUserIconAsync): the new avatar's
 * addresses, under the keys that User reads them from.
 */
public class UserIconInfo implements ParsedResult {

    private String userIconUrl;
    private String userIconUrlSmall;

    public String getUserIconUrl() {
        return userIconUrl;
    }

    /**
     * The small avatar's address; the large one's when the reply has no small one.
     */
    public String getUserIconUrlSmall() {
        return userIconUrlSmall != null ? userIconUrlSmall : userIconUrl;
    }

    public static final ResultCallback parser = new ResultCallback<UserIconInfo>() {
        @Override
        public UserIconInfo parse(JSONObject json) throws JSONException {
            UserIconInfo info = new UserIconInfo();
            info.userIconUrl = json.optString("userIconUrl", null);
            info.userIconUrlSmall = json.optString("userIconUrlSmall", null);
            return info;
        }
    };
}
