package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table behind MessageStore: the notification messages of each signed-in user. Every row belongs
 * to the user in OWNER; the URI messages/USERID selects that user's rows (MessageStore.getMessageUri).
 */
class MessageTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "messages";
    static final String TABLE_NAME = "TB_MESSAGE";

    /**
     * Stored SQL column names; the notification screens read SENDER, SENDERNAME, RECEIVER,
     * CONTENT and MESSAGETIME by these names.
     */
    static final class MessageColumns implements BaseColumns {
        static final String OWNER = "OWNER";
        static final String SENDER = "SENDER";
        static final String SENDER_NAME = "SENDERNAME";
        static final String RECEIVER = "RECEIVER";
        /** The message body, JSON for activity notifications. */
        static final String CONTENT = "CONTENT";
        static final String MESSAGE_TYPE = "MESSAGETYPE";
        static final String MESSAGE_TIME = "MESSAGETIME";
        /** MessageStore.STATE_SENDING, STATE_RECEIVING, STATE_DONE or STATE_FAILED. */
        static final String STATE = "STATE";
        /** 0 unread, 1 read. */
        static final String READ = "READSTATE";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + MessageColumns.OWNER + " varchar(50),"
            + MessageColumns.SENDER + " varchar(50),"
            + MessageColumns.SENDER_NAME + " varchar(50),"
            + MessageColumns.RECEIVER + " varchar(50),"
            + MessageColumns.CONTENT + " text,"
            + MessageColumns.MESSAGE_TYPE + " varchar(50),"
            + MessageColumns.MESSAGE_TIME + " int64,"
            + MessageColumns.STATE + " int default 2,"
            + MessageColumns.READ + " int default 0"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS IX_MESSAGE_OWNER on " + TABLE_NAME + "(" + MessageColumns.OWNER + ")";

    private static final MessageColumnMap PROJECTION = new MessageColumnMap();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table has had this shape since version 1; "if not exists" keeps a repeated create
        // harmless.
        onCreate(db);
    }

    @Override
    public hk.taldazo.common.data.TableProjection getProjection(String type) {
        return type.equals(PATH) ? PROJECTION : null;
    }

    static class MessageColumnMap extends hk.taldazo.common.data.TableProjection {

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public String getTableName(Uri uri) {
            return TABLE_NAME;
        }

        /**
         * messages/USERID selects the rows that USERID owns.
         */
        @Override
        public String getUriSelection(Uri uri) {
            return uri.getPathSegments().size() > 1 ? MessageColumns.OWNER + "=?" : null;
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

        private static Map<String, String> COLUMN_MAP = buildColumnMap();

        static Map<String, String> buildColumnMap() {
            Map<String, String> projectionMap = new HashMap<String, String>();
            projectionMap.put(MessageColumns._ID, MessageColumns._ID);
            projectionMap.put(MessageColumns.OWNER, MessageColumns.OWNER);
            projectionMap.put(MessageColumns.SENDER, MessageColumns.SENDER);
            projectionMap.put(MessageColumns.SENDER_NAME, MessageColumns.SENDER_NAME);
            projectionMap.put(MessageColumns.RECEIVER, MessageColumns.RECEIVER);
            projectionMap.put(MessageColumns.CONTENT, MessageColumns.CONTENT);
            projectionMap.put(MessageColumns.MESSAGE_TYPE, MessageColumns.MESSAGE_TYPE);
            projectionMap.put(MessageColumns.MESSAGE_TIME, MessageColumns.MESSAGE_TIME);
            projectionMap.put(MessageColumns.STATE, MessageColumns.STATE);
            projectionMap.put(MessageColumns.READ, MessageColumns.READ);
            return projectionMap;
        }
    }
}
