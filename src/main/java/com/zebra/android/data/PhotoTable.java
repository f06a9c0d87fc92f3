package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zebra.android.data.TableContracts.PhotoColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of album photos, with the columns of TableContracts.PhotoColumns.
 */
class PhotoTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "photos";
    static final String TABLE_NAME = "TB_PHOTO";

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + PhotoColumns.PARENT_ID + " varchar(50),"
            + PhotoColumns.ALBUM_ID + " varchar(50),"
            + PhotoColumns.PHOTO_ID + " varchar(50),"
            + PhotoColumns.USER_ID + " varchar(50),"
            + PhotoColumns.CREATE_TIME + " int64,"
            + PhotoColumns.PHOTO_URL + " varchar(50),"
            + PhotoColumns.PHOTO_URL_SMALL + " varchar(50),"
            + PhotoColumns.DESCRIPTION + " text,"
            + PhotoColumns.PHOTO_UUID + " varchar(50)"
            + ")";

    private static final PhotoColumnMap PROJECTION = new PhotoColumnMap();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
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

    static class PhotoColumnMap extends hk.taldazo.common.data.TableProjection {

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
            String[] columns = {PhotoColumns._ID, PhotoColumns.PARENT_ID, PhotoColumns.ALBUM_ID,
                    PhotoColumns.PHOTO_ID, PhotoColumns.USER_ID, PhotoColumns.CREATE_TIME,
                    PhotoColumns.PHOTO_URL, PhotoColumns.PHOTO_URL_SMALL, PhotoColumns.DESCRIPTION,
                    PhotoColumns.PHOTO_UUID};
            for (String column : columns) {
                projectionMap.put(column, column);
            }
            return projectionMap;
        }
    }
}
