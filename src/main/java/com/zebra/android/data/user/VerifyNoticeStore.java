package com.zebra.android.data.user;

import android.content.Context;

import com.zebra.android.xmpp.XMPPMessageWapper;

import java.util.List;

/**
 * The friend requests ("#Request#" verification messages) that the signed-in user received and has
 * not answered, and their row in the conversation list (CHECKMSGTYPE 6).
 */
public final class VerifyNoticeStore {

    /** The list row's SessionColumns.CHECK_MSG_TYPE. */
    public static final int CHECK_MSG_TYPE = 6;

    private static final NoticeList NOTICES = new NoticeList("verify_notices_", CHECK_MSG_TYPE);

    private VerifyNoticeStore() {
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

    /** Drops the requests of one user, once answered. */
    public static void remove(Context context, String userId, String contactId) {
        NOTICES.remove(context, userId, contactId);
    }
}
