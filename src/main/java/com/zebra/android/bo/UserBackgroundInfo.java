package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a background picture upload (AuthApi.setUserBackground and its async form): the new
 * picture's address, under the key that User reads it from.
 */
public class UserBackgroundInfo implements ParsedResult {

    private String userBgUrl;

    public String getUserBgUrl() {
        return userBgUrl;
    }

    public static final ResultCallback parser = new ResultCallback<UserBackgroundInfo>() {
        @Override
        public UserBackgroundInfo parse(JSONObject json) throws JSONException {
            UserBackgroundInfo info = new UserBackgroundInfo();
            info.userBgUrl = json.optString("userBgUrl", null);
            return info;
        }
    };
}
