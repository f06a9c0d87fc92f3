package com.zebra.android.data.user;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zebra.android.data.ChatTable;
import com.zebra.android.data.ChatTable.ChatColumns;
import com.zebra.android.data.MainContentProvider;
import com.zebra.android.xmpp.AudioFileHelper;
import com.zebra.android.xmpp.XMPPMessageWapper;

import cc.velroro.im.core.MessageParser;
import cc.velroro.im.xmpp.IXMPPMessage;

import hk.taldazo.common.data.ContentUriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The chat history on the device (ChatTable): every message of the signed-in user's
 * conversations, kept under the conversation's id (the other user's, or the group's). A stored
 * message's row id becomes its XMPPMessageWapper's messageId. Blocking: call it off the main
 * thread where the screen allows.
 */
public final class ChatMessageStore {

    private ChatMessageStore() {
    }

    public static Uri getUri(Context context, String userId) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context),
                ChatTable.PATH, userId == null ? "" : userId);
    }

    private static final String CHAT_SELECTION = ChatColumns.CHAT_ID + "=? AND " + ChatColumns.IS_GROUP + "=?";

    private static String[] chatArgs(String chatId, boolean group) {
        return new String[] { chatId == null ? "" : chatId, group ? "1" : "0" };
    }

    /**
     * Stores the message in the conversation, or updates it when it is stored already (the same
     * row id, or the same server id in this conversation). Returns the row id, which the message
     * also takes.
     */
    public static long save(Context context, String userId, String chatId, boolean group, XMPPMessageWapper message) {
        IXMPPMessage xmpp = message.getXmppMessage();
        ContentValues cv = new ContentValues();
        cv.put(ChatColumns.OWNER, userId == null ? "" : userId);
        cv.put(ChatColumns.CHAT_ID, chatId == null ? "" : chatId);
        cv.put(ChatColumns.IS_GROUP, group ? 1 : 0);
        cv.put(ChatColumns.PACKET_ID, xmpp.getId());
        cv.put(ChatColumns.DIRECTION, message.getOrientation().name());
        cv.put(ChatColumns.SEND_STATUS, message.getSendStatus().getValue());
        cv.put(ChatColumns.MEDIA_PATH, message.getMediaPath());
        cv.put(ChatColumns.READ, message.isReadFlag() ? 1 : 0);
        Date time = xmpp.getDateTime() != null ? xmpp.getDateTime() : xmpp.getCreateTime();
        cv.put(ChatColumns.TIME, time != null ? time.getTime() : System.currentTimeMillis());
        cv.put(ChatColumns.CONTENT, toJson(xmpp).toString());

        ContentResolver resolver = context.getContentResolver();
        Uri uri = getUri(context, userId);
        long rowId = message.getMessageId();
        if (rowId <= 0 && !TextUtils.isEmpty(xmpp.getId())) {
            Cursor cursor = resolver.query(uri, new String[] { ChatColumns._ID },
                    CHAT_SELECTION + " AND " + ChatColumns.PACKET_ID + "=?",
                    new String[] { chatArgs(chatId, group)[0], chatArgs(chatId, group)[1], xmpp.getId() }, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        rowId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (rowId > 0 && resolver.update(uri, cv, ChatColumns._ID + "=?",
                new String[] { String.valueOf(rowId) }) > 0) {
            message.setMessageId(rowId);
            return rowId;
        }
        Uri inserted = resolver.insert(uri, cv);
        rowId = inserted != null ? parseId(inserted) : -1;
        if (rowId > 0) {
            message.setMessageId(rowId);
        }
        return rowId;
    }

    private static long parseId(Uri uri) {
        String last = uri.getLastPathSegment();
        try {
            return last == null ? -1 : Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The last messages of the conversation, at most limit of them (all for 0), oldest first.
     */
    public static List<XMPPMessageWapper> load(Context context, String userId, String chatId, boolean group, int limit) {
        List<XMPPMessageWapper> list = new ArrayList<XMPPMessageWapper>();
        Uri uri = getUri(context, userId);
        if (limit > 0) {
            uri = ContentUriBuilder.limit(uri, limit);
        }
        Cursor cursor = context.getContentResolver().query(uri, null, CHAT_SELECTION, chatArgs(chatId, group),
                ChatColumns.TIME + " DESC," + ChatColumns._ID + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                XMPPMessageWapper message = fromCursor(cursor);
                if (message != null) {
                    list.add(message);
                }
            }
        } finally {
            cursor.close();
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * The received messages of the conversation that the user has not seen, oldest first.
     */
    public static List<XMPPMessageWapper> loadUnread(Context context, String userId, String chatId, boolean group) {
        List<XMPPMessageWapper> list = new ArrayList<XMPPMessageWapper>();
        for (XMPPMessageWapper message : load(context, userId, chatId, group, 0)) {
            if (!message.isReadFlag() && message.getOrientation() == IXMPPMessage.Direction.IN) {
                list.add(message);
            }
        }
        return list;
    }

    /** Marks every message of the conversation seen. */
    public static int markRead(Context context, String userId, String chatId, boolean group) {
        ContentValues cv = new ContentValues();
        cv.put(ChatColumns.READ, 1);
        return context.getContentResolver().update(getUri(context, userId), cv,
                CHAT_SELECTION + " AND " + ChatColumns.READ + "=0", chatArgs(chatId, group));
    }

    public static int delete(Context context, String userId, long rowId) {
        return context.getContentResolver().delete(getUri(context, userId), ChatColumns._ID + "=?",
                new String[] { String.valueOf(rowId) });
    }

    /** Drops the whole conversation. */
    public static int clear(Context context, String userId, String chatId, boolean group) {
        return context.getContentResolver().delete(getUri(context, userId), CHAT_SELECTION, chatArgs(chatId, group));
    }

    private static XMPPMessageWapper fromCursor(Cursor c) {
        try {
            IXMPPMessage.Direction direction = IXMPPMessage.Direction.valueOf(
                    c.getString(c.getColumnIndex(ChatColumns.DIRECTION)));
            Date time = new Date(c.getLong(c.getColumnIndex(ChatColumns.TIME)));
            IXMPPMessage xmpp = new IXMPPMessage(direction, time);
            JSONObject json = new JSONObject(c.getString(c.getColumnIndex(ChatColumns.CONTENT)));
            MessageParser.applyJson(xmpp, json);
            if (TextUtils.isEmpty(xmpp.getFromId())) {
                xmpp.setFromId(null);
            }
            if (TextUtils.isEmpty(xmpp.getReceiver())) {
                xmpp.setReceiver(null);
            }
            if (TextUtils.isEmpty(xmpp.getId())) {
                xmpp.setId(null);
            }
            if (!json.isNull("photoSize")) {
                xmpp.putField("photoSize", json.optString("photoSize"));
            }
            XMPPMessageWapper message = new XMPPMessageWapper(xmpp);
            message.setMessageId(c.getLong(c.getColumnIndex(ChatColumns._ID)));
            message.setSendStatus(AudioFileHelper.SendStatus.fromInt(
                    c.getInt(c.getColumnIndex(ChatColumns.SEND_STATUS))));
            message.setMediaPath(c.getString(c.getColumnIndex(ChatColumns.MEDIA_PATH)));
            message.setReadFlag(c.getInt(c.getColumnIndex(ChatColumns.READ)) == 1);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The message in the server's field names, as MessageParser.applyJson reads them back; an
     * unknown sender or receiver is written as "".
     */
    static JSONObject toJson(IXMPPMessage m) {
        JSONObject json = new JSONObject();
        try {
            json.put("sender", m.getFromId() == null ? "" : m.getFromId());
            json.put("receiver", m.getReceiver() == null ? "" : m.getReceiver());
            json.put("id", m.getId() == null ? "" : m.getId());
            json.putOpt("senderName", m.getSenderName());
            json.putOpt("senderIconUrl", m.getSenderIconUrl());
            json.putOpt("receiverName", m.getReceiverName());
            if (m.getCreateTime() != null) {
                json.put("createTimestamp", m.getCreateTime().getTime());
            }
            json.put("duration", String.valueOf(m.getDuration()));
            json.put("zapSecond", String.valueOf(m.getZapSecond()));
            json.putOpt("message", m.getBody());
            json.put("type", String.valueOf(m.getKind().getValue()));
            json.putOpt("messageType", m.getMessageType());
            json.putOpt("title", m.getTitle());
            json.putOpt("file", m.getFilePath());
            json.put("isVip", m.isVip() ? 1 : 0);
            json.putOpt("originalFile", m.getOriginalFile());
            json.put("fileType", String.valueOf(m.getFileType().getValue()));
            json.putOpt("groupid", m.getCircleId());
            json.putOpt("photoSize", m.getPhotoSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
