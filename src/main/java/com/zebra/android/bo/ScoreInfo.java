package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a battle score list (BattleApi). No caller reads a field of it yet, so an instance
 * only stands for a successful reply.
 */
public class ScoreInfo implements ParsedResult {

    public static final ResultCallback jsonParser = new ResultCallback<ScoreInfo>() {
        @Override
        public ScoreInfo parse(JSONObject json) throws JSONException {
            return new ScoreInfo();
        }
    };
}
