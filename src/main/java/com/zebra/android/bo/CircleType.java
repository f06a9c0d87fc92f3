package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One circle type, listed under "typelist" (CircleApi). No caller reads a field of it yet, so an
 * instance only stands for a successful reply.
 */
public class CircleType implements ParsedResult {

    public static final ResultCallback PARSER = new ResultCallback<CircleType>() {
        @Override
        public CircleType parse(JSONObject json) throws JSONException {
            return new CircleType();
        }
    };
}
