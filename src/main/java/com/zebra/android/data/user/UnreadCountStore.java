package com.zebra.android.data.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zebra.android.data.MainContentProvider;
import com.zebra.android.data.SessionTable;
import com.zebra.android.data.SessionTable.SessionColumns;
import com.zebra.android.xmpp.XMPPMessageWapper;

import cc.velroro.im.xmpp.IXMPPMessage;

import hk.taldazo.common.data.ContentUriBuilder;

import session.Session;

/**
 * The signed-in user's conversations with their unread counts (SessionTable): one row per contact
 * or group, holding the last message; and the unsent draft of each conversation (preferences).
 * Each user's data is apart.
 */
public final class UnreadCountStore {

    /** The columns of a conversation row, for queries on getUri. */
    public static final String[] PROJECTION = {
            SessionColumns._ID, SessionColumns.USER_ID, SessionColumns.ROSTER_NUMBER,
            SessionColumns.ROSTER_NAME, SessionColumns.CONTACT_ID, SessionColumns.GROUP_ID,
            SessionColumns.GROUP_NAME, SessionColumns.LAST_MESSAGE, SessionColumns.PACKET_TYPE,
            SessionColumns.UNREAD_COUNT, SessionColumns.MESSAGE_TYPE,
            SessionColumns.CHECK_MSG_TYPE, SessionColumns.TIME_STAMP };

    private UnreadCountStore() {
    }

    /**
     * The user's conversations: queries, updates and deletes on this URI see only them.
     */
    public static Uri getUri(Context context, String userId) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context),
                SessionTable.PATH, userId == null ? "" : userId);
    }

    /**
     * Puts a message of a one-to-one chat at the top of the user's conversation with the other
     * user (the receiver of an outgoing message, the sender of an incoming one), adding unreadCount
     * to its unread messages (0 for a message the user sent).
     */
    public static void saveChatMessage(Context context, Session session, String userId, String sessionId,
                                       XMPPMessageWapper message, int unreadCount, String contactName) {
        IXMPPMessage xmpp = message.getXmppMessage();
        String contactId = xmpp.getOrientation() == IXMPPMessage.Direction.OUT ? xmpp.getReceiver() : xmpp.getFromId();
        ContentValues cv = messageValues(message);
        cv.put(SessionColumns.ROSTER_NUMBER, contactId);
        cv.put(SessionColumns.ROSTER_NAME, contactName);
        save(context, userId, SessionColumns.ROSTER_NUMBER + "=? AND " + SessionColumns.GROUP_ID + " IS NULL",
                contactId, cv, unreadCount);
    }

    /**
     * Puts a message of a group chat at the top of the user's conversation in that group. A
     * message the user sent leaves the unread count as it is.
     */
    public static void saveGroupMessage(Context context, Session session, String userId, String sessionId,
                                        XMPPMessageWapper message, String groupId, String groupName) {
        ContentValues cv = messageValues(message);
        cv.put(SessionColumns.GROUP_ID, groupId);
        if (!TextUtils.isEmpty(groupName)) {
            cv.put(SessionColumns.GROUP_NAME, groupName);
        }
        int unread = message.getOrientation() == IXMPPMessage.Direction.IN ? 1 : 0;
        save(context, userId, SessionColumns.GROUP_ID + "=?", groupId, cv, unread);
    }

    private static ContentValues messageValues(XMPPMessageWapper message) {
        IXMPPMessage xmpp = message.getXmppMessage();
        ContentValues cv = new ContentValues();
        String text = xmpp.getFileType() == IXMPPMessage.FileType.MESSAGE
                && !XMPPMessageWapper.TYPE_ACTIVITY_SHARE.equals(xmpp.getMessageType())
                ? xmpp.getBody() : xmpp.getTitle();
        cv.put(SessionColumns.LAST_MESSAGE, text);
        cv.put(SessionColumns.PACKET_TYPE, xmpp.getFileType().getValue());
        cv.put(SessionColumns.MESSAGE_TYPE, xmpp.getMessageType());
        long time = xmpp.getDateTime() != null ? xmpp.getDateTime().getTime() : System.currentTimeMillis();
        cv.put(SessionColumns.TIME_STAMP, time);
        return cv;
    }

    /**
     * Updates the conversation that the selection finds, adding unread to its count, or inserts
     * it when there is none.
     */
    private static void save(Context context, String userId, String selection, String key,
                             ContentValues cv, int unread) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getUri(context, userId);
        Cursor cursor = resolver.query(uri, new String[] { SessionColumns._ID, SessionColumns.UNREAD_COUNT },
                selection, new String[] { key }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                cv.put(SessionColumns.UNREAD_COUNT, cursor.getInt(1) + unread);
                resolver.update(uri, cv, SessionColumns._ID + "=?", new String[] { String.valueOf(id) });
            } else {
                cv.put(SessionColumns.USER_ID, userId);
                cv.put(SessionColumns.UNREAD_COUNT, unread);
                resolver.insert(uri, cv);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static final String CONTACT_SELECTION = SessionColumns.ROSTER_NUMBER + "=? AND "
            + SessionColumns.GROUP_ID + " IS NULL";
    private static final String GROUP_SELECTION = SessionColumns.GROUP_ID + "=?";
    private static final String DRAFT_PREFS_PREFIX = "chat_draft_";

    /**
     * Removes the conversation with a contact from the list.
     */
    public static int deleteContactSession(Context context, String userId, String contactId) {
        return context.getContentResolver().delete(getUri(context, userId), CONTACT_SELECTION,
                new String[] { contactId });
    }

    /**
     * Removes the conversation in a group from the list.
     */
    public static int deleteGroupSession(Context context, String userId, String groupId) {
        return context.getContentResolver().delete(getUri(context, userId), GROUP_SELECTION,
                new String[] { groupId });
    }

    /**
     * Marks the conversation whose row _id is sessionRowId as read.
     */
    public static int markAsRead(Context context, String userId, int sessionRowId) {
        return clearUnread(context, userId, SessionColumns._ID + "=?", String.valueOf(sessionRowId));
    }

    public static int clearContactUnread(Context context, String userId, String contactId) {
        return clearUnread(context, userId, CONTACT_SELECTION, contactId);
    }

    public static int clearGroupUnread(Context context, String userId, String groupId) {
        return clearUnread(context, userId, GROUP_SELECTION, groupId);
    }

    private static int clearUnread(Context context, String userId, String selection, String key) {
        ContentValues cv = new ContentValues();
        cv.put(SessionColumns.UNREAD_COUNT, 0);
        return context.getContentResolver().update(getUri(context, userId), cv, selection, new String[] { key });
    }

    /**
     * Whether the conversation with the contact or group chatId has unread messages.
     */
    public static boolean hasUnread(Context context, String userId, String chatId) {
        Cursor cursor = context.getContentResolver().query(getUri(context, userId),
                new String[] { SessionColumns._ID },
                "(" + SessionColumns.ROSTER_NUMBER + "=? OR " + SessionColumns.GROUP_ID + "=?) AND "
                        + SessionColumns.UNREAD_COUNT + ">0",
                new String[] { chatId, chatId }, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private static SharedPreferences draftPrefs(Context context, String userId) {
        return context.getApplicationContext().getSharedPreferences(
                DRAFT_PREFS_PREFIX + (userId == null ? "" : userId), Context.MODE_PRIVATE);
    }

    private static String draftKey(String chatId, boolean group) {
        return (group ? "group_" : "contact_") + chatId;
    }

    /**
     * The text left unsent in the conversation, or null.
     */
    public static String getDraft(Context context, String userId, String chatId, boolean group) {
        return draftPrefs(context, userId).getString(draftKey(chatId, group), null);
    }

    /**
     * Keeps the unsent text of the conversation; empty text removes the draft.
     */
    public static void saveDraft(Context context, String userId, String chatId, boolean group, String draft) {
        SharedPreferences.Editor editor = draftPrefs(context, userId).edit();
        if (TextUtils.isEmpty(draft)) {
            editor.remove(draftKey(chatId, group));
        } else {
            editor.putString(draftKey(chatId, group), draft);
        }
        editor.apply();
    }
}
