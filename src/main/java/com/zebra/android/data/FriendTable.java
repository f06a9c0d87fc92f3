package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table behind FriendDao: the users that each signed-in user knows (friends and the strangers met
 * through a search, a profile or a chat), one row per owner and user. The URI friends/OWNER
 * selects the rows of OWNER.
 */
public class FriendTable implements hk.taldazo.common.data.TableDefinition {

    public static final String PATH = "friends";
    static final String TABLE_NAME = "TB_FRIEND";

    /**
     * Stored SQL column names, read by these names by the friend search.
     */
    public static final class FriendColumns implements BaseColumns {
        /** The signed-in user the row belongs to. */
        public static final String OWNER = "OWNER";
        public static final String USER_ID = "USERID";
        public static final String USER_NAME = "USERNAME";
        /** The owner's remark on the user. */
        public static final String REMARK = "REMARK";
        public static final String PHONE_NUMBER = "PHONENUMBER";
        public static final String ICON_URL = "ICONURL";
        /** ContactUser's relation: 0 for a friend, 1 for a user who is not (yet) one. */
        public static final String IDENTITY = "IDENTITY";
        /** The pinyin of the shown name, the sort key of the lists. */
        public static final String SPELL_KEY = "SPELLKEY";
        /** The user as User.writeToJson writes it. */
        public static final String CONTENT = "CONTENT";
        public static final String UPDATE_TIME = "UPDATETIME";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + FriendColumns.OWNER + " varchar(50),"
            + FriendColumns.USER_ID + " varchar(50),"
            + FriendColumns.USER_NAME + " varchar(50),"
            + FriendColumns.REMARK + " varchar(50),"
            + FriendColumns.PHONE_NUMBER + " varchar(50),"
            + FriendColumns.ICON_URL + " varchar(50),"
            + FriendColumns.IDENTITY + " int default 1,"
            + FriendColumns.SPELL_KEY + " varchar(50),"
            + FriendColumns.CONTENT + " text,"
            + FriendColumns.UPDATE_TIME + " int64"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS IX_FRIEND on " + TABLE_NAME + "("
            + FriendColumns.OWNER + "," + FriendColumns.USER_ID + ")";

    private static final FriendColumnMap PROJECTION = new FriendColumnMap();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // New in version 7; "if not exists" keeps a repeated create harmless.
        onCreate(db);
    }

    @Override
    public hk.taldazo.common.data.TableProjection getProjection(String type) {
        return type.equals(PATH) ? PROJECTION : null;
    }

    static class FriendColumnMap extends hk.taldazo.common.data.TableProjection {

        @Override
        public String getPath() {
            return PATH;
        }

        @Override
        public String getTableName(Uri uri) {
            return TABLE_NAME;
        }

        /**
         * friends/OWNER selects the rows of OWNER.
         */
        @Override
        public String getUriSelection(Uri uri) {
            return uri.getPathSegments().size() > 1 ? FriendColumns.OWNER + "=?" : null;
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
                FriendColumns._ID, FriendColumns.OWNER, FriendColumns.USER_ID,
                FriendColumns.USER_NAME, FriendColumns.REMARK, FriendColumns.PHONE_NUMBER,
                FriendColumns.ICON_URL, FriendColumns.IDENTITY, FriendColumns.SPELL_KEY,
                FriendColumns.CONTENT, FriendColumns.UPDATE_TIME };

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
