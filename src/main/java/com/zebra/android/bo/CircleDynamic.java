package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One circle dynamic (DynamicApi). No caller reads a field of it yet, so an instance only stands
 * for a successful reply.
 */
public class CircleDynamic implements ParsedResult {

    public static final ResultCallback jsonParser = new ResultCallback<CircleDynamic>() {
        @Override
        public CircleDynamic parse(JSONObject json) throws JSONException {
            return new CircleDynamic();
        }
    };
}
