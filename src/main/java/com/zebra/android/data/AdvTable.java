/*
 * Defines the SQLite table behind the "advs" content path and how provider requests map onto it.
 * onCreate creates the table from the AdvColumns names plus fifteen spare EXTCOL columns, then
 * adds a unique index on cityId. onUpgrade reruns the same statements only for databases older
 * than version 5. getProjection answers for "advs" alone, and the nested AdvColumnMap supplies the
 * table name and the column map.
 */
package com.zebra.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zebra.android.data.AdvContract.AdvColumns;
import com.zebra.android.data.TableContracts.ExtraColumns;

import java.util.HashMap;
import java.util.Map;

class AdvTable implements hk.taldazo.common.data.TableDefinition {

    static final String PATH = "advs";
    static final String TABLE_NAME = "TB_ADV";

    /**
     * The spare columns have no declared type, which SQLite accepts; "int64" gets integer affinity
     * because its name contains INT, and SQLite does not enforce the varchar lengths.
     */
    static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key,"
            + AdvColumns.PIC_ID + " int,"
            + AdvColumns.CITY_ID + " int,"
            + AdvColumns.PIC_URL + " varchar(50),"
            + AdvColumns.UPDATE_TIME + " int64,"
            + AdvColumns.TYPE + " int,"
            + AdvColumns.ACTIVITY_ID + " varchar(50),"
            + AdvColumns.ARTICLE_ID + " varchar(50),"
            + AdvColumns.WEB_URL + " varchar(50),"
            + AdvColumns.DURATION + " int,"
            + AdvColumns.LOCAL_FILEPATH + " varchar(50),"
            + AdvColumns.START_TIME + " int64,"
            + AdvColumns.END_TIME + " int64,"
            + ExtraColumns.EXT_COL_1 + ","
            + ExtraColumns.EXT_COL_2 + ","
            + "EXTCOL3,"
            + "EXTCOL4,"
            + "EXTCOL5,"
            + "EXTCOL6,"
            + "EXTCOL7,"
            + "EXTCOL8,"
            + "EXTCOL9,"
            + "EXTCOL10,"
            + "EXTCOL11,"
            + "EXTCOL12,"
            + "EXTCOL13,"
            + "EXTCOL14,"
            + "EXTCOL15"
            + ")";

    /**
     * Keeps at most one row per cityId; inserting a second row for the same city fails with a
     * constraint error.
     */
    private static final String CREATE_INDEX_SQL =
            "CREATE UNIQUE INDEX IF NOT EXISTS IX_CITY on " + TABLE_NAME + "(" + AdvColumns.CITY_ID + ")";

    private static final AdvColumnMap PROJECTION = new AdvColumnMap();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_SQL);
    }

    /**
     * Both statements use "if not exists", so rerunning them on a database that already has them
     * changes nothing; upgrades from version 5 or later leave the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 5) {
            onCreate(db);
        }
    }

    /**
     * Returns null for any other path, which belongs to a different registered table.
     */
    @Override
    public hk.taldazo.common.data.TableProjection getProjection(String type) {
        return type.equals(PATH) ? PROJECTION : null;
    }

    static class AdvColumnMap extends hk.taldazo.common.data.TableProjection {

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

        /**
         * Built once when the class loads; each of the thirteen AdvColumns names, _id included,
         * maps to itself, and the EXTCOL columns are left out.
         */
        private static Map<String, String> COLUMN_MAP = buildColumnMap();

        static Map<String, String> buildColumnMap() {
            Map<String, String> projectionMap = new HashMap<String, String>();
            projectionMap.put(AdvColumns._ID, AdvColumns._ID);
            projectionMap.put(AdvColumns.PIC_ID, AdvColumns.PIC_ID);
            projectionMap.put(AdvColumns.CITY_ID, AdvColumns.CITY_ID);
            projectionMap.put(AdvColumns.PIC_URL, AdvColumns.PIC_URL);
            projectionMap.put(AdvColumns.UPDATE_TIME, AdvColumns.UPDATE_TIME);
            projectionMap.put(AdvColumns.TYPE, AdvColumns.TYPE);
            projectionMap.put(AdvColumns.ACTIVITY_ID, AdvColumns.ACTIVITY_ID);
            projectionMap.put(AdvColumns.ARTICLE_ID, AdvColumns.ARTICLE_ID);
            projectionMap.put(AdvColumns.WEB_URL, AdvColumns.WEB_URL);
            projectionMap.put(AdvColumns.DURATION, AdvColumns.DURATION);
            projectionMap.put(AdvColumns.START_TIME, AdvColumns.START_TIME);
            projectionMap.put(AdvColumns.END_TIME, AdvColumns.END_TIME);
            projectionMap.put(AdvColumns.LOCAL_FILEPATH, AdvColumns.LOCAL_FILEPATH);
            return projectionMap;
        }
    }
}
