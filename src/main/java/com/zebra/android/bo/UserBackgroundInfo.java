package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a background picture upload (AuthApi.setUserBackground and its async form). No caller
 * reads a field of it yet, so an instance only stands for a successful reply.
 */
public class UserBackgroundInfo implements ParsedResult {

    public static final ResultCallback parser = new ResultCallback<UserBackgroundInfo>() {
        @Override
        public UserBackgroundInfo parse(JSONObject json) throws JSONException {
            return new UserBackgroundInfo();
        }
    };
}
