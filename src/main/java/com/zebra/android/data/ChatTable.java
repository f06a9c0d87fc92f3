package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table behind ChatMessageStore: the chat messages of each signed-in user, one row per message,
 * kept under the conversation (the other user's id, or the group's) they belong to. The URI
 * chats/OWNER selects the rows of OWNER.
 */
public class ChatTable implements hk.taldazo.common.data.TableDefinition {

    public static final String PATH = "chats";
    static final String TABLE_NAME = "TB_CHAT";

    /**
     * Stored SQL column names.
     */
    public static final class ChatColumns implements BaseColumns {
        /** The signed-in user the row belongs to. */
        public static final String OWNER = "OWNER";
        /** The other user's id, or the group's id. */
        public static final String CHAT_ID = "CHATID";
        /** 1 for a group conversation. */
        public static final String IS_GROUP = "ISGROUP";
        /** The server's message id, null until the server gave one. */
        public static final String PACKET_ID = "PACKETID";
        /** IXMPPMessage.Direction's name. */
        public static final String DIRECTION = "DIRECTION";
        /** AudioFileHelper.SendStatus's value. */
        public static final String SEND_STATUS = "SENDSTATUS";
        /** The local file of a voice or picture message, once there is one. */
        public static final String MEDIA_PATH = "MEDIAPATH";
        /** 1 once the user has seen the message. */
        public static final String READ = "READSTATE";
        /** The message's time in milliseconds, the order of the conversation. */
        public static final String TIME = "MESSAGETIME";
        /** The message as JSON, in the server's field names (MessageParser.applyJson reads it). */
        public static final String CONTENT = "CONTENT";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + ChatColumns.OWNER + " varchar(50),"
            + ChatColumns.CHAT_ID + " varchar(50),"
            + ChatColumns.IS_GROUP + " int default 0,"
            + ChatColumns.PACKET_ID + " varchar(50),"
            + ChatColumns.DIRECTION + " varchar(10),"
            + ChatColumns.SEND_STATUS + " int default 0,"
            + ChatColumns.MEDIA_PATH + " text,"
            + ChatColumns.READ + " int default 0,"
            + ChatColumns.TIME + " int64,"
            + ChatColumns.CONTENT + " text"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS IX_CHAT on " + TABLE_NAME + "("
            + ChatColumns.OWNER + "," + ChatColumns.CHAT_ID + ")";

    private static final ChatColumnMap PROJECTION = new ChatColumnMap();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // New in version 8; "if not exists" keeps a repeated create harmless.
        onCreate(db);
    }

    @Override
    public hk.taldazo.common.data.TableProjection getProjection(String type) {
        return type.equals(PATH) ? PROJECTION : null;
    }

    static class ChatColumnMap extends hk.taldazo.common.data.TableProjection {

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public String getTableName(Uri uri) {
            return TABLE_NAME;
        }

        /**
         * chats/OWNER selects the rows of OWNER.
         */
        @Override
        public String getUriSelection(Uri uri) {
            return uri.getPathSegments().size() > 1 ? ChatColumns.OWNER + "=?" : null;
        }

        @Override
        public String[] getUriSelectionArgs(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.size() > 1 ? new String[] { segments.get(1) } : null;
        }

        @Override
        protected Map<String, String> getProjectionMap() {
            return COLUMN_MAP;
        }

        private static final String[] COLUMNS = {
                ChatColumns._ID, ChatColumns.OWNER, ChatColumns.CHAT_ID, ChatColumns.IS_GROUP,
                ChatColumns.PACKET_ID, ChatColumns.DIRECTION, ChatColumns.SEND_STATUS,
                ChatColumns.MEDIA_PATH, ChatColumns.READ, ChatColumns.TIME, ChatColumns.CONTENT };

        private static final Map<String, String> COLUMN_MAP = buildColumnMap();

        static Map<String, String> buildColumnMap() {
            Map<String, String> projectionMap = new HashMap<String, String>();
            for (String column : COLUMNS) {
                projectionMap.put(column, column);
            }
            return projectionMap;
        }
    }
}
