package com.zebra.android.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zebra.android.xmpp.XMPPMessageWapper;

import cc.velroro.im.core.MessageParser;
import cc.velroro.im.xmpp.IXMPPMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One kind of notice (circle notices, circle dynamics, friend requests): the notices each user
 * received, newest first, kept in preferences, and their row in the conversation list
 * (UnreadCountStore's notice row of the kind's CHECK_MSG_TYPE).
 */
final class NoticeList {

    private static final int MAX_NOTICES = 100;
    private static final String KEY_NOTICES = "notices";

    private final String prefsName;
    private final int checkMsgType;

    NoticeList(String prefsName, int checkMsgType) {
        this.prefsName = prefsName;
        this.checkMsgType = checkMsgType;
    }

    private SharedPreferences prefs(Context context, String userId) {
        return context.getApplicationContext().getSharedPreferences(
                prefsName + (userId == null ? "" : userId), Context.MODE_PRIVATE);
    }

    /** Keeps the notice first and counts it unread in its list row. */
    synchronized void save(Context context, String userId, XMPPMessageWapper notice) {
        JSONArray old = read(context, userId);
        JSONArray array = new JSONArray();
        array.put(ChatMessageStore.toJson(notice.getXmppMessage()));
        for (int i = 0; i < old.length() && array.length() < MAX_NOTICES; i++) {
            array.put(old.opt(i));
        }
        prefs(context, userId).edit().putString(KEY_NOTICES, array.toString()).apply();
        UnreadCountStore.saveNotice(context, userId, checkMsgType, notice, 1);
    }

    /** The notices, newest first. */
    synchronized List<XMPPMessageWapper> load(Context context, String userId) {
        JSONArray array = read(context, userId);
        List<XMPPMessageWapper> list = new ArrayList<XMPPMessageWapper>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            try {
                IXMPPMessage message = new IXMPPMessage(IXMPPMessage.Direction.IN,
                        new Date(json.optLong("createTimestamp", System.currentTimeMillis())));
                MessageParser.applyJson(message, json);
                list.add(new XMPPMessageWapper(message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** Drops the notices that the user fromId sent; the row goes when none is left. */
    synchronized void remove(Context context, String userId, String fromId) {
        JSONArray old = read(context, userId);
        JSONArray array = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            JSONObject json = old.optJSONObject(i);
            if (json != null && !TextUtils.equals(fromId, json.optString("sender"))) {
                array.put(json);
            }
        }
        prefs(context, userId).edit().putString(KEY_NOTICES, array.toString()).apply();
        if (array.length() == 0) {
            UnreadCountStore.deleteNotice(context, userId, checkMsgType);
        }
    }

    /** Drops every notice of the kind and its list row. */
    synchronized void clear(Context context, String userId) {
        prefs(context, userId).edit().remove(KEY_NOTICES).apply();
        UnreadCountStore.deleteNotice(context, userId, checkMsgType);
    }

    private JSONArray read(Context context, String userId) {
        String stored = prefs(context, userId).getString(KEY_NOTICES, null);
        if (stored != null) {
            try {
                return new JSONArray(stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }
}
