package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the latest-version check (AuthApi.checkLatestVersion), handed to the update dialog:
 * the newest version's code and name, what it brings, where its APK is, and whether older
 * versions must update.
 */
public class UpdateInfo implements ParsedResult {

    private int versionCode;
    private String versionName;
    private String description;
    private String url;
    private boolean force;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * Reads "versionCode", "versionName", "description", "url" and "force" beside the result
     * fields; missing ones stay 0, null or false.
     */
    public static final ResultCallback parser = new ResultCallback<UpdateInfo>() {
        @Override
        public UpdateInfo parse(JSONObject json) throws JSONException {
            UpdateInfo info = new UpdateInfo();
            info.versionCode = json.optInt("versionCode");
            info.versionName = json.optString("versionName", null);
            info.description = json.optString("description", null);
            info.url = json.optString("url", null);
            info.force = json.optBoolean("force");
            return info;
        }
    };
}
