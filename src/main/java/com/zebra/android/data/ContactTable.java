package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of the signed-in users' contacts: one row per owner and contact user, with the fields of
 * ContactUser. The unique index on owner and user id allows one row per pair.
 */
class ContactTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "contacts";
    static final String TABLE_NAME = "TB_CONTACT";

    /**
     * Stored SQL column names.
     */
    static final class ContactColumns implements BaseColumns {
        static final String OWNER = "OWNER";
        static final String USER_ID = "USERID";
        static final String CONTACT_ID = "CONTACTID";
        static final String NICK_NAME = "NICKNAME";
        static final String PHONE = "PHONE";
        static final String EMAIL = "EMAIL";
        static final String RELATION = "RELATION";
        static final String LAST_CONTACT_TIME = "LASTCONTACTTIME";
        /** The contact's user as User.writeToJson writes it. */
        static final String CONTENT = "CONTENT";
    }

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + ContactColumns.OWNER + " varchar(50),"
            + ContactColumns.USER_ID + " varchar(50),"
            + ContactColumns.CONTACT_ID + " int64,"
            + ContactColumns.NICK_NAME + " varchar(50),"
            + ContactColumns.PHONE + " varchar(50),"
            + ContactColumns.EMAIL + " varchar(50),"
            + ContactColumns.RELATION + " int,"
            + ContactColumns.LAST_CONTACT_TIME + " int64,"
            + ContactColumns.CONTENT + " text"
            + ")";

    private static final String CREATE_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS IX_CONTACT on " + TABLE_NAME + "("
            + ContactColumns.OWNER + "," + ContactColumns.USER_ID + ")";

    private static final ContactColumnMap PROJECTION = new ContactColumnMap();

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

    static class ContactColumnMap extends hk.taldazo.common.data.TableProjection {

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
            projectionMap.put(ContactColumns._ID, ContactColumns._ID);
            projectionMap.put(ContactColumns.OWNER, ContactColumns.OWNER);
            projectionMap.put(ContactColumns.USER_ID, ContactColumns.USER_ID);
            projectionMap.put(ContactColumns.CONTACT_ID, ContactColumns.CONTACT_ID);
            projectionMap.put(ContactColumns.NICK_NAME, ContactColumns.NICK_NAME);
            projectionMap.put(ContactColumns.PHONE, ContactColumns.PHONE);
            projectionMap.put(ContactColumns.EMAIL, ContactColumns.EMAIL);
            projectionMap.put(ContactColumns.RELATION, ContactColumns.RELATION);
            projectionMap.put(ContactColumns.LAST_CONTACT_TIME, ContactColumns.LAST_CONTACT_TIME);
            projectionMap.put(ContactColumns.CONTENT, ContactColumns.CONTENT);
            return projectionMap;
        }
    }
}
