package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertisement of the discover page (DiscoverApi). No caller reads a field of it yet, so an
 * instance only stands for a successful reply.
 */
public class DiscoverAdvertisement implements ParsedResult {

    public static final ResultCallback PARSER = new ResultCallback<DiscoverAdvertisement>() {
        @Override
        public DiscoverAdvertisement parse(JSONObject json) throws JSONException {
            return new DiscoverAdvertisement();
        }
    };
}
