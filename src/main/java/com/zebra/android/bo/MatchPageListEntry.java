package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of battles (BattleApi's list and search calls). No caller reads a field of it yet, so an
 * instance only stands for a successful reply.
 */
public class MatchPageListEntry implements ParsedResult {

    public static final ResultCallback jsonParser = new ResultCallback<MatchPageListEntry>() {
        @Override
        public MatchPageListEntry parse(JSONObject json) throws JSONException {
            return new MatchPageListEntry();
        }
    };
}
