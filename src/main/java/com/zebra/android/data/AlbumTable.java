package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zebra.android.data.TableContracts.AlbumColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of albums and the photos picked into them on this device, with the columns of
 * TableContracts.AlbumColumns.
 */
class AlbumTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "albums";
    static final String TABLE_NAME = "TB_ALBUM";

    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + AlbumColumns.PARENT_ID + " varchar(50),"
            + AlbumColumns.PARENT_NAME + " varchar(50),"
            + AlbumColumns.USER_ID + " varchar(50),"
            + AlbumColumns.ALBUM_ID + " varchar(50),"
            + AlbumColumns.PHOTO_ID + " varchar(50),"
            + AlbumColumns.CREATE_TIME + " int64,"
            + AlbumColumns.FILE_PATH + " varchar(50),"
            + AlbumColumns.STATE + " int,"
            + AlbumColumns.PHOTO_URL + " varchar(50),"
            + AlbumColumns.PHOTO_URL_SMALL + " varchar(50),"
            + AlbumColumns.DESCRIPTION + " text,"
            + AlbumColumns.PHOTO_UUID + " varchar(50),"
            + AlbumColumns.LOCAL_PHOTO_UUID + " varchar(50),"
            + AlbumColumns.IMAGE_COUNT + " int,"
            + AlbumColumns.ALBUM_TYPE + " int"
            + ")";

    private static final AlbumColumnMap PROJECTION = new AlbumColumnMap();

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

    static class AlbumColumnMap extends hk.taldazo.common.data.TableProjection {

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
            String[] columns = {AlbumColumns._ID, AlbumColumns.PARENT_ID, AlbumColumns.PARENT_NAME,
                    AlbumColumns.USER_ID, AlbumColumns.ALBUM_ID, AlbumColumns.PHOTO_ID,
                    AlbumColumns.CREATE_TIME, AlbumColumns.FILE_PATH, AlbumColumns.STATE,
                    AlbumColumns.PHOTO_URL, AlbumColumns.PHOTO_URL_SMALL, AlbumColumns.DESCRIPTION,
                    AlbumColumns.PHOTO_UUID, AlbumColumns.LOCAL_PHOTO_UUID, AlbumColumns.IMAGE_COUNT,
                    AlbumColumns.ALBUM_TYPE};
            for (String column : columns) {
                projectionMap.put(column, column);
            }
            return projectionMap;
        }
    }
}
