package com.zebra.android.xmpp;

import android.content.Context;
import android.net.Uri;

import com.zebra.android.util.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager2;
import cc.velroro.im.core.IConnectParameter;
import cc.velroro.im.core.IUserParameter;
import session.Session;

/**
 * The parameters with which the IM connector logs the signed-in user in: the IM server (its host
 * and the http path that messages are posted to) and the user's name, token and resource.
 */
public final class XmppConfig {

    /** The resource that tells this client apart from the user's other devices. */
    private static final String RESOURCE = "android";

    private XmppConfig() {
    }

    /**
     * The IM server's host name, as the connection uses it.
     */
    public static String getImHost(Context context) {
        return Uri.parse(ApiConfig.getImServerUrl()).getHost();
    }

    public static IConnectParameter connectParameter(Context context, Session session, String userId, String sessionId) {
        Uri server = Uri.parse(ApiConfig.getImServerUrl());
        JSONObject json = new JSONObject();
        try {
            json.put("connectToken", sessionId);
            json.put("xmppDomain", server.getHost());
            json.put("httpDomain", server.getScheme() + "://" + server.getHost());
            json.put("httpSendPath", server.getPath());
            json.put("httpPort", server.getPort() > 0 ? server.getPort() : 80);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new IConnectParameter(json);
    }

    public static IUserParameter userParameter(Context context, Session session) {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", SessionManager2.getUserId(session));
            json.put("password", session.getToken());
            json.put("resource", RESOURCE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new IUserParameter(json);
    }
}
