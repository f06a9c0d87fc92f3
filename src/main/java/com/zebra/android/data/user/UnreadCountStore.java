package com.zebra.android.data.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zebra.android.R;
import com.zebra.android.data.MainContentProvider;
import com.zebra.android.data.SessionTable;
import com.zebra.android.data.SessionTable.SessionColumns;
import com.zebra.android.xmpp.XMPPMessageWapper;

import cc.velroro.im.xmpp.IXMPPMessage;

import hk.taldazo.common.data.ContentUriBuilder;

import session.Session;

/**
 * The signed-in user's conversations with their unread counts (SessionTable): one row per contact
 * or group, holding the last message, and one per kind of notice; the messages themselves
 * (ChatMessageStore); and the unsent draft of each conversation (preferences). Each user's data is
 * apart.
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
        ContentValues cv = messageValues(context, message);
        cv.put(SessionColumns.ROSTER_NUMBER, contactId);
        cv.put(SessionColumns.ROSTER_NAME, contactName);
        save(context, userId, SessionColumns.ROSTER_NUMBER + "=? AND " + SessionColumns.GROUP_ID + " IS NULL",
                contactId, cv, unreadCount);
        ChatMessageStore.save(context, userId, contactId, false, message);
    }

    /**
     * Puts a message of a group chat at the top of the user's conversation in that group. A
     * message the user sent leaves the unread count as it is.
     */
    public static void saveGroupMessage(Context context, Session session, String userId, String sessionId,
                                        XMPPMessageWapper message, String groupId, String groupName) {
        ContentValues cv = messageValues(context, message);
        cv.put(SessionColumns.GROUP_ID, groupId);
        if (!TextUtils.isEmpty(groupName)) {
            cv.put(SessionColumns.GROUP_NAME, groupName);
        }
        int unread = message.getOrientation() == IXMPPMessage.Direction.IN && !message.isReadFlag() ? 1 : 0;
        save(context, userId, SessionColumns.GROUP_ID + "=?", groupId, cv, unread);
        ChatMessageStore.save(context, userId, groupId, true, message);
    }

    private static ContentValues messageValues(Context context, XMPPMessageWapper message) {
        IXMPPMessage xmpp = message.getXmppMessage();
        ContentValues cv = new ContentValues();
        String text = xmpp.getFileType() == IXMPPMessage.FileType.MESSAGE
                && !XMPPMessageWapper.TYPE_ACTIVITY_SHARE.equals(xmpp.getMessageType())
                ? xmpp.getBody() : xmpp.getTitle();
        if (TextUtils.isEmpty(text)) {
            text = placeholder(context, xmpp);
        }
        cv.put(SessionColumns.LAST_MESSAGE, text);
        cv.put(SessionColumns.PACKET_TYPE, xmpp.getKind().getValue());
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

    /** The list's text for a message without text of its own: what kind of message it is. */
    private static String placeholder(Context context, IXMPPMessage xmpp) {
        if (XMPPMessageWapper.TYPE_LOCATION.equals(xmpp.getMessageType())) {
            return context.getString(R.string.chat_last_location);
        }
        switch (xmpp.getFileType()) {
            case PHOTO:
                return context.getString(R.string.chat_last_picture);
            case VOICE:
                return context.getString(R.string.chat_last_voice);
            case VIDEO:
                return context.getString(R.string.chat_last_video);
            default:
                return "";
        }
    }

    /**
     * Removes the conversation's messages from the device (the list entry stays).
     */
    public static int clearContactMessages(Context context, String userId, String contactId) {
        return ChatMessageStore.clear(context, userId, contactId, false);
    }

    /**
     * Keeps a verification message (a friend request, its acceptance or refusal) of the
     * conversation that is open, so it shows in the conversation and the list; it counts as read.
     */
    public static void saveVerify(Context context, Session session, String userId, String sessionId,
                                  XMPPMessageWapper message, int contactId, String contactName) {
        message.setReadFlag(true);
        saveChatMessage(context, session, userId, sessionId, message, 0, contactName);
    }

    /**
     * Drops the pending friend request of the contact from the verification notices, once it has
     * been answered.
     */
    public static void clearVerify(Context context, String userId, String contactId) {
        VerifyNoticeStore.remove(context, userId, contactId);
    }

    /**
     * Deletes one stored message of a conversation, by its row id (XMPPMessageWapper.getMessageId).
     */
    public static int deleteMessage(Context context, Session session, String userId, String chatId,
                                    long messageId, String circleId, boolean group) {
        return ChatMessageStore.delete(context, userId, messageId);
    }

    /**
     * Keeps the downloaded file of a group's voice message with the message.
     */
    public static void saveGroupVoice(Context context, String userId, String filePath,
                                      XMPPMessageWapper message, boolean played) {
        message.setMediaPath(filePath);
        message.setAudioPlayed(played);
        ChatMessageStore.save(context, userId, message.getXmppMessage().getCircleId(), true, message);
    }

    /**
     * Keeps the downloaded file of a contact's voice message with the message.
     */
    public static void saveContactVoice(Context context, String userId, String contactId, String filePath,
                                        XMPPMessageWapper message, boolean played) {
        message.setMediaPath(filePath);
        message.setAudioPlayed(played);
        ChatMessageStore.save(context, userId, contactId, false, message);
    }

    /**
     * Puts a notice row (CHECK_MSG_TYPE checkMsgType: 4 circle dynamics, 5 circle notices, 6
     * friend requests) at the top of the list with the message as its text, adding unread to its
     * count. There is one row of each kind.
     */
    public static void saveNotice(Context context, String userId, int checkMsgType, XMPPMessageWapper message,
                                  int unread) {
        ContentValues cv = messageValues(context, message);
        cv.put(SessionColumns.CHECK_MSG_TYPE, checkMsgType);
        cv.put(SessionColumns.ROSTER_NAME, message.getXmppMessage().getSenderName());
        save(context, userId, SessionColumns.CHECK_MSG_TYPE + "=?", String.valueOf(checkMsgType), cv, unread);
    }

    /** Removes the notice row of that kind from the list. */
    public static int deleteNotice(Context context, String userId, int checkMsgType) {
        return context.getContentResolver().delete(getUri(context, userId), SessionColumns.CHECK_MSG_TYPE + "=?",
                new String[] { String.valueOf(checkMsgType) });
    }

    /**
     * Puts the row of the movement notices ("activity" messages, MessageStore) at the top of the
     * list with the message as its text, adding unread to its count.
     */
    public static void saveActivityNotice(Context context, String userId, XMPPMessageWapper message, int unread) {
        ContentValues cv = messageValues(context, message);
        cv.put(SessionColumns.MESSAGE_TYPE, XMPPMessageWapper.TYPE_ACTIVITY);
        save(context, userId, SessionColumns.MESSAGE_TYPE + "=? AND " + SessionColumns.GROUP_ID + " IS NULL",
                XMPPMessageWapper.TYPE_ACTIVITY, cv, unread);
    }
}
