package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a change of a member's nickname in a circle group (CircleGroupApi). No caller reads a
 * field of it yet, so an instance only stands for a successful reply.
 */
public class CircleMemberNickName implements ParsedResult {

    public static final ResultCallback PARSER = new ResultCallback<CircleMemberNickName>() {
        @Override
        public CircleMemberNickName parse(JSONObject json) throws JSONException {
            return new CircleMemberNickName();
        }
    };
}
