package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table behind UnreadCountStore: the signed-in user's conversations, one row per contact or group
 * (or kind of notice), with the last message and the count of unread ones. The URI
 * sessions/USERID selects the rows of USERID.
 */
public class SessionTable implements hk.taldazo.common.data.TableDefinition {

    public static final String PATH = "sessions";
    static final String TABLE_NAME = "TB_SESSION";

    /**
     * Stored SQL column names, read by these names by the message list.
     */
    public static final class SessionColumns implements BaseColumns {
        /** The signed-in user the row belongs to. */
        public static final String USER_ID = "userid";
        /** The other user's id; null for a group. */
        public static final String ROSTER_NUMBER = "ROSTERNUMBER";
        public static final String ROSTER_NAME = "ROSTERNAME";
        public static final String CONTACT_ID = "CONTACTID";
        public static final String GROUP_ID = "GROUPID";
        public static final String GROUP_NAME = "GROUPNAME";
        /** The last message's text, or its title for a non-text message. */
        public static final String LAST_MESSAGE = "LASTMESSAGE";
        /** The last message's IXMPPMessage.MessageKind value. */
        public static final String PACKET_TYPE = "PACKETTYPE";
        public static final String UNREAD_COUNT = "UNREADMESSAGECOUNT";
        /** The last message's category, such as "activityShare" or "activity". */
        public static final String MESSAGE_TYPE = "MESSAGETYPE";
        /** Set on the notice rows: 4 circle dynamics, 5 circle notices, 6 friend requests. */
        public static final String CHECK_MSG_TYPE = "CHECKMSGTYPE";
        /** The last message's time in milliseconds. */
        public static final String TIME_STAMP = "TIME_STAMP";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + SessionColumns.USER_ID + " varchar(50),"
            + SessionColumns.ROSTER_NUMBER + " varchar(50),"
            + SessionColumns.ROSTER_NAME + " varchar(50),"
            + SessionColumns.CONTACT_ID + " int default 0,"
            + SessionColumns.GROUP_ID + " varchar(50),"
            + SessionColumns.GROUP_NAME + " varchar(50),"
            + SessionColumns.LAST_MESSAGE + " text,"
            + SessionColumns.PACKET_TYPE + " int default 0,"
            + SessionColumns.UNREAD_COUNT + " int default 0,"
            + SessionColumns.MESSAGE_TYPE + " varchar(50),"
            + SessionColumns.CHECK_MSG_TYPE + " int default 0,"
            + SessionColumns.TIME_STAMP + " int64"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS IX_SESSION_USER on " + TABLE_NAME + "(" + SessionColumns.USER_ID + ")";

    private static final SessionColumnMap PROJECTION = new SessionColumnMap();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // New in version 6; "if not exists" keeps a repeated create harmless.
        onCreate(db);
    }

    @Override
    public hk.taldazo.common.data.TableProjection getProjection(String type) {
        return type.equals(PATH) ? PROJECTION : null;
    }

    static class SessionColumnMap extends hk.taldazo.common.data.TableProjection {

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public String getTableName(Uri uri) {
            return TABLE_NAME;
        }

        /**
         * sessions/USERID selects the rows of USERID.
         */
        @Override
        public String getUriSelection(Uri uri) {
            return uri.getPathSegments().size() > 1 ? SessionColumns.USER_ID + "=?" : null;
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
                SessionColumns._ID, SessionColumns.USER_ID, SessionColumns.ROSTER_NUMBER,
                SessionColumns.ROSTER_NAME, SessionColumns.CONTACT_ID, SessionColumns.GROUP_ID,
                SessionColumns.GROUP_NAME, SessionColumns.LAST_MESSAGE, SessionColumns.PACKET_TYPE,
                SessionColumns.UNREAD_COUNT, SessionColumns.MESSAGE_TYPE,
                SessionColumns.CHECK_MSG_TYPE, SessionColumns.TIME_STAMP };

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
