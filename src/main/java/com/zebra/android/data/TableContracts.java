/*
 * Holds column-name constants for the photo and album tables and two spare column names that
 * AdvTable uses. Each nested class implements BaseColumns, so it also inherits _ID and _COUNT.
 */
package com.zebra.android.data;

import android.provider.BaseColumns;

public class TableContracts {

    public static final class PhotoColumns implements BaseColumns {
        /**
         * The string values, not the constant names, are what the database sees, so changing one
         * would point queries at a different column.
         */
        public static final String PARENT_ID = "PARENDID";
        public static final String ALBUM_ID = "ALBUMID";
        public static final String PHOTO_ID = "PTOTO_ID";
        public static final String USER_ID = "USERID";
        public static final String CREATE_TIME = "CREATE_TIME";
        public static final String PHOTO_URL = "PHOTOURL";
        public static final String PHOTO_URL_SMALL = "PHOTOURLSMALL";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String PHOTO_UUID = "PHOTOUUID";
    }

    public static final class AlbumColumns implements BaseColumns {
        /**
         * PARENT_ID, USER_ID, ALBUM_ID, CREATE_TIME, PHOTO_URL_SMALL, DESCRIPTION and PHOTO_UUID
         * hold the same strings as their PhotoColumns counterparts.
         */
        public static final String PARENT_ID = "PARENDID";
        public static final String PARENT_NAME = "PARENDNAME";
        public static final String USER_ID = "USERID";
        public static final String ALBUM_ID = "ALBUMID";
        public static final String PHOTO_ID = "PHOTOID";
        public static final String CREATE_TIME = "CREATE_TIME";
        public static final String FILE_PATH = "FILEPATH";
        public static final String STATE = "STATE";
        public static final String PHOTO_URL = "PTOTOURL";
        public static final String PHOTO_URL_SMALL = "PHOTOURLSMALL";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String PHOTO_UUID = "PHOTOUUID";
        public static final String LOCAL_PHOTO_UUID = "LOCALPHOTOUUID";
        public static final String IMAGE_COUNT = "IMAGE_COUNT";
        public static final String ALBUM_TYPE = "ALBUMTYPE";
    }

    /**
     * AdvTable takes its first two spare columns from these names and writes EXTCOL3 to EXTCOL15
     * inline.
     */
    public static final class ExtraColumns implements BaseColumns {
        public static final String EXT_COL_1 = "EXTCOL1";
        public static final String EXT_COL_2 = "EXTCOL2";
    }
}
