/*
 * Names the columns of the stored start-up advertisement record, so that AdvTable's schema, its
 * projection map and AdvDao's queries and writes all use the same strings.
 */
package com.zebra.android.data;

import android.provider.BaseColumns;

public final class AdvContract {

    /**
     * _ID comes from BaseColumns; AdvDao carries it in the priority field of AdvInfo.
     */
    public static class AdvColumns implements BaseColumns {
        public static final String  PIC_ID = "picId";
        public static final String  CITY_ID = "cityId";
        public static final String  PIC_URL = "picUrl";
        public static final String  UPDATE_TIME = "updateTime";
        public static final String  TYPE = "type";
        public static final String  ACTIVITY_ID = "activityId";
        public static final String  ARTICLE_ID = "articleId";
        public static final String  WEB_URL = "webUrl";
        public static final String  DURATION = "duration";
        public static final String  START_TIME = "startTime";
        public static final String  END_TIME = "endTime";
        public static final String  LOCAL_FILEPATH = "local_filepath";
    }
}
