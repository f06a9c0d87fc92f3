package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One battle state of the battle filter, read from "statusList" (BattleApi). No caller reads a
 * field of it yet, so an instance only stands for a successful reply.
 */
public class MatchState implements ParsedResult {

    public static final ResultCallback jsonParser = new ResultCallback<MatchState>() {
        @Override
        public MatchState parse(JSONObject json) throws JSONException {
            return new MatchState();
        }
    };
}
