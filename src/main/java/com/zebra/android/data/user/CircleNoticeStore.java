package com.zebra.android.data.user;

import android.content.Context;

import com.zebra.android.xmpp.XMPPMessageWapper;

import java.util.List;

/**
 * The circle notices ("#Circle..." verification messages: requests to join a circle, invitations
 * and their answers) that the signed-in user received, and their row in the conversation list
 * (CHECKMSGTYPE 5), which opens CircleNotificationActivity.
 */
public final class CircleNoticeStore {

    /** The list row's SessionColumns.CHECK_MSG_TYPE. */
    public static final int CHECK_MSG_TYPE = 5;

    private static final NoticeList NOTICES = new NoticeList("circle_notices_", CHECK_MSG_TYPE);

    private CircleNoticeStore() {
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
