package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One share text of the server's random list, listed under "shareContentList".
 */
public class ShareText implements ParsedResult {
    private String text;

    private ShareText() {
    }

    public String getText() {
        return text;
    }

    /**
     * A missing "text" gives an empty string.
     */
    public static final ResultCallback jsonParser = new ResultCallback<ShareText>() {
        @Override
        public ShareText parse(JSONObject jo) throws JSONException {
            ShareText shareText = new ShareText();
            shareText.text = jo.optString("text");
            return shareText;
        }
    };
}
