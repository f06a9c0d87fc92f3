package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Table behind FriendStore: one row per known user (the signed-in user and the friends), with the
 * user as JSON in CONTENT. The unique index on the user id allows one row per user.
 */
class UserTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "users";
    static final String TABLE_NAME = "TB_USER";

    /**
     * Stored SQL column names.
     */
    static final class UserColumns implements BaseColumns {
        static final String USER_ID = "USERID";
        static final String USER_NAME = "USERNAME";
        static final String ICON_URL = "ICONURL";
        /** The user as User.writeToJson writes it. */
        static final String CONTENT = "CONTENT";
        static final String UPDATE_TIME = "UPDATETIME";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + UserColumns.USER_ID + " varchar(50),"
            + UserColumns.USER_NAME + " varchar(50),"
            + UserColumns.ICON_URL + " varchar(50),"
            + UserColumns.CONTENT + " text,"
            + UserColumns.UPDATE_TIME + " int64"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS IX_USER on " + TABLE_NAME + "(" + UserColumns.USER_ID + ")";

    private static final UserColumnMap PROJECTION = new UserColumnMap();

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

    static class UserColumnMap extends hk.taldazo.common.data.TableProjection {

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
            projectionMap.put(UserColumns._ID, UserColumns._ID);
            projectionMap.put(UserColumns.USER_ID, UserColumns.USER_ID);
            projectionMap.put(UserColumns.USER_NAME, UserColumns.USER_NAME);
            projectionMap.put(UserColumns.ICON_URL, UserColumns.ICON_URL);
            projectionMap.put(UserColumns.CONTENT, UserColumns.CONTENT);
            projectionMap.put(UserColumns.UPDATE_TIME, UserColumns.UPDATE_TIME);
            return projectionMap;
        }
    }
}
