package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply to a circle dynamic (DynamicApi). No caller reads a field of it yet, so an instance
 * only stands for a successful reply.
 */
public class CircleDynamicReply implements ParsedResult {

    public static final ResultCallback jsonParser = new ResultCallback<CircleDynamicReply>() {
        @Override
        public CircleDynamicReply parse(JSONObject json) throws JSONException {
            return new CircleDynamicReply();
        }
    };
}
