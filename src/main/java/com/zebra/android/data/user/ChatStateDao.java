package com.zebra.android.data.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zebra.android.bo.CircleInfo;

/**
 * What the device knows about the signed-in user's conversations beyond their messages: the type
 * of each one-to-one chat, as the server gives it with the peer's messages ("chatType"; 10 and 11
 * are one-way chats, such as notices of an official account, in which the user cannot write),
 * and the circle behind a group chat.
 */
public final class ChatStateDao {

    /** The chat type of an ordinary conversation. */
    public static final int TYPE_NORMAL = 0;

    private static final String PREFS_PREFIX = "chat_state_";

    private ChatStateDao() {
    }

    private static SharedPreferences prefs(Context context, String userId) {
        return context.getApplicationContext().getSharedPreferences(
                PREFS_PREFIX + (userId == null ? "" : userId), Context.MODE_PRIVATE);
    }

    /** The chat's type, TYPE_NORMAL when none was given. */
    public static int getChatType(Context context, String userId, String peerId) {
        if (peerId == null) {
            return TYPE_NORMAL;
        }
        return prefs(context, userId).getInt(peerId, TYPE_NORMAL);
    }

    public static void saveChatType(Context context, String userId, String peerId, int chatType) {
        if (peerId != null) {
            prefs(context, userId).edit().putInt(peerId, chatType).apply();
        }
    }

    /** The group chat's circle as last fetched, or null; see CircleDataHelper. */
    public static CircleInfo getCircle(Context context, String userId, String circleId) {
        return CircleDataHelper.getCircleInfo(context, userId, circleId);
    }
}
