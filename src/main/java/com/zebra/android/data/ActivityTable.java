package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of movements kept on the device, as JSON in CONTENT: the ones a user viewed
 * (KIND_VIEWED, MessageStore.saveMovement) and the ones a user posts from this device
 * (KIND_LOCAL, DataMigration). The unique index allows one row per owner, movement id and kind.
 */
class ActivityTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "activities";
    static final String TABLE_NAME = "TB_ACTIVITY";

    static final int KIND_VIEWED = 0;
    static final int KIND_LOCAL = 1;

    /**
     * Stored SQL column names.
     */
    static final class ActivityColumns implements BaseColumns {
        /** The user id of the account the row belongs to; "" without a signed-in user. */
        static final String OWNER = "OWNER";
        static final String ACTIVITY_ID = "ACTIVITYID";
        static final String KIND = "KIND";
        /** ActivityObject.PostStatus value of a local movement, or NULL. */
        static final String POST_STATUS = "POSTSTATUS";
        /** The movement as Movement.writeToJson writes it. */
        static final String CONTENT = "CONTENT";
        /** When the row was last written, in milliseconds. */
        static final String LOG_TIME = "LOGTIME";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + ActivityColumns.OWNER + " varchar(50),"
            + ActivityColumns.ACTIVITY_ID + " varchar(50),"
            + ActivityColumns.KIND + " int,"
            + ActivityColumns.POST_STATUS + " int,"
            + ActivityColumns.CONTENT + " text,"
            + ActivityColumns.LOG_TIME + " int64"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS IX_ACTIVITY on " + TABLE_NAME + "("
            + ActivityColumns.OWNER + "," + ActivityColumns.ACTIVITY_ID + "," + ActivityColumns.KIND + ")";

    private static final ActivityColumnMap PROJECTION = new ActivityColumnMap();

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

    static class ActivityColumnMap extends hk.taldazo.common.data.TableProjection {

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public String getTableName(Uri uri) {
            return TABLE_NAME;
        }

        @Override
        protected Map<String, String> getProjectionMap() {
            return COLUMN_MAP;
        }

        private static Map<String, String> COLUMN_MAP = buildColumnMap();

        static Map<String, String> buildColumnMap() {
            Map<String, String> projectionMap = new HashMap<String, String>();
            projectionMap.put(ActivityColumns._ID, ActivityColumns._ID);
            projectionMap.put(ActivityColumns.OWNER, ActivityColumns.OWNER);
            projectionMap.put(ActivityColumns.ACTIVITY_ID, ActivityColumns.ACTIVITY_ID);
            projectionMap.put(ActivityColumns.KIND, ActivityColumns.KIND);
            projectionMap.put(ActivityColumns.POST_STATUS, ActivityColumns.POST_STATUS);
            projectionMap.put(ActivityColumns.CONTENT, ActivityColumns.CONTENT);
            projectionMap.put(ActivityColumns.LOG_TIME, ActivityColumns.LOG_TIME);
            return projectionMap;
        }
    }
}
