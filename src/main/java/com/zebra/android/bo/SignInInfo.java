package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the daily sign-in (AuthApi.signIn). No caller reads a field of it yet, so an instance
 * only stands for a successful reply.
 */
public class SignInInfo implements ParsedResult {

    public static final ResultCallback parser = new ResultCallback<SignInInfo>() {
        @Override
        public SignInInfo parse(JSONObject json) throws JSONException {
            return new SignInInfo();
        }
    };
}
