package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of an avatar upload (AuthApi.setUserIcon and setUserIconAsync). No caller reads a field of
 * it yet, so an instance only stands for a successful reply.
 */
public class UserIconInfo implements ParsedResult {

    public static final ResultCallback parser = new ResultCallback<UserIconInfo>() {
        @Override
        public UserIconInfo parse(JSONObject json) throws JSONException {
            return new UserIconInfo();
        }
    };
}
