package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子标签, listed under "labellist". A label is either a system label or a label of the user's
 * own; the other one is empty.
 */
public class CircleLabel implements ParsedResult {
    private String sysLabel;
    private String userLabel;

    private CircleLabel() {
    }

    public String getSysLabel() {
        return sysLabel;
    }

    public String getUserLabel() {
        return userLabel;
    }

    /**
     * A missing key gives an empty string.
     */
    public static final ResultCallback PARSER = new ResultCallback<CircleLabel>() {
        @Override
        public CircleLabel parse(JSONObject json) throws JSONException {
            CircleLabel label = new CircleLabel();
            label.sysLabel = json.optString("sys_label");
            label.userLabel = json.optString("user_label");
            return label;
        }
    };
}
