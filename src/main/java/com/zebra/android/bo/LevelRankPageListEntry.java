package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a level rank (LevelRankApi.getLevelRankPage). No caller reads a field of it yet, so
 * an instance only stands for a successful reply.
 */
public class LevelRankPageListEntry implements ParsedResult {

    public static final ResultCallback JSON_CREATOR = new ResultCallback<LevelRankPageListEntry>() {
        @Override
        public LevelRankPageListEntry parse(JSONObject json) throws JSONException {
            return new LevelRankPageListEntry();
        }
    };
}
