package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the latest-version check (AuthApi.checkLatestVersion), handed to the update dialog. No
 * caller reads a field of it yet, so an instance only stands for a successful reply.
 */
public class UpdateInfo implements ParsedResult {

    public static final ResultCallback parser = new ResultCallback<UpdateInfo>() {
        @Override
        public UpdateInfo parse(JSONObject json) throws JSONException {
            return new UpdateInfo();
        }
    };
}
