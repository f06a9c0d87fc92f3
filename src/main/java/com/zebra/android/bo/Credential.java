package com.zebra.android.bo;

import app.http.ParsedResult;
import app.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a login or register reply gives: the session id sent as "authtoken" with each request, the
 * token, and the user. getAccount is another name of getUser.
 */
public class Credential implements ParsedResult {
    private String sessionId;
    private String token;
    private User user;

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getAccount() {
        return user;
    }

    /**
     * The user's id, or null without a user.
     */
    public String getUserId() {
        return user != null ? user.getUserId() : null;
    }

    /**
     * The reply is one flat object: "sessionId" and "token" beside the user's own fields. A
     * missing session id or token gives null.
     */
    public static final ResultCallback parser = new ResultCallback<Credential>() {
        @Override
        public Credential parse(JSONObject json) throws JSONException {
            Credential credential = new Credential();
            credential.sessionId = json.optString("sessionId", null);
            credential.token = json.optString("token", null);
            User user = new User();
            user.readFromJson(json);
            credential.user = user;
            return credential;
        }
    };
}
