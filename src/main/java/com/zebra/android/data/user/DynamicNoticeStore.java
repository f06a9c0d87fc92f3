package com.zebra.android.data.user;

import android.content.Context;

import com.zebra.android.xmpp.XMPPMessageWapper;

import java.util.List;

/**
 * The news of the user's circles ("dynamic" messages) that the signed-in user received, and their
 * row in the conversation list (CHECKMSGTYPE 4).
 */
public final class DynamicNoticeStore {

    /** The list row's SessionColumns.CHECK_MSG_TYPE. */
    public static final int CHECK_MSG_TYPE = 4;

    private static final NoticeList NOTICES = new NoticeList("dynamic_notices_", CHECK_MSG_TYPE);

    private DynamicNoticeStore() {
    }

    public static void save(Context context, String userId, XMPPMessageWapper notice) {
        NOTICES.save(context, userId, notice);
    }

    /** The notices, newest first. */
    public static List<XMPPMessageWapper> load(Context context, String userId) {
        return NOTICES.load(context, userId);
    }

    public static void clear(Context context, String userId) {
        NOTICES.clear(context, userId);
    }
}
