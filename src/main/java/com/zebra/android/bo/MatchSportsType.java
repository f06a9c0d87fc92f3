package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sports type of the battle filter, read from "typeList" (BattleApi). No caller reads a field
 * of it yet, so an instance only stands for a successful reply.
 */
public class MatchSportsType implements ParsedResult {

    public static final ResultCallback jsonParser = new ResultCallback<MatchSportsType>() {
        @Override
        public MatchSportsType parse(JSONObject json) throws JSONException {
            return new MatchSportsType();
        }
    };
}
