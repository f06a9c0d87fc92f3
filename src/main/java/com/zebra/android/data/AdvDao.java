/*
 * Caches the start-up advertisement for a city in the app's content provider and keeps a
 * downloaded copy of its image on disk. syncAdvInfo is the main path: it fetches the current
 * advertisement from the server, compares it with the stored row that has the same picture id,
 * downloads the image when needed, and writes the row back through save or updateLocalPath.
 * fromCursor reads rows into AdvInfo and toContentValues turns AdvInfo into rows; the row's _id
 * travels in priority and the local image path in extraInfo. The four lookup and write methods
 * catch every Throwable, print it, and return null or false.
 */
package com.zebra.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zebra.android.bo.AdvInfo;
import com.zebra.android.data.AdvContract.AdvColumns;
import com.zebra.android.util.FileUriHelper;

import app.api.StartPicApi;

import app.http.OkHttpUtils;
import app.http.RequestResult;

import util.StorageUtil;

import hk.taldazo.common.data.ContentUriBuilder;

import java.io.File;
import java.io.IOException;

public class AdvDao {

    /**
     * Selection for findByCityId; the city id is bound as a string argument.
     */
    private static final String CITY_ID_SELECTION = AdvColumns.CITY_ID + "=?";

    private static Uri buildAdvUri(Context c) {
        return ContentUriBuilder.build(MainContentProvider.getProviderAuthority(c), AdvTable.PATH);
    }

    /**
     * Returns the first matching row, or null when nothing matches or the query throws; AdvTable's
     * unique index on cityId allows at most one row per city.
     */
    public static AdvInfo findByCityId(Context context, int citid) {
        Cursor cursor = null;
        AdvInfo info = null;
        try {
            Uri uri = buildAdvUri(context);
            cursor = context.getContentResolver().query(uri,
                    null,
                    CITY_ID_SELECTION,
                    new String[] { String.valueOf(citid) },
                    null);
            if (cursor.moveToFirst()) {
                info = fromCursor(cursor);
            }
            // The finally block closes the cursor only if it is still open, so it never closes it
            // twice.
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Same pattern as findByCityId but keyed on picId, which has no unique index, so with several
     * matches the first row returned wins.
     */
    public static AdvInfo findByPicId(Context context, int picId) {
        Cursor cursor = null;
        AdvInfo info = null;
        try {
            Uri uri = buildAdvUri(context);
            cursor = context.getContentResolver().query(uri,
                    null,
                    AdvColumns.PIC_ID + "=?",
                    new String[]{String.valueOf(picId)},
                    null);
            if (cursor.moveToFirst()) {
                info = fromCursor(cursor);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * A positive priority is taken as the existing _id, and that row is updated in place; zero or
     * less inserts a new row, and SQLite assigns the _id. The method is static synchronized like
     * updateLocalPath, so the two never write at the same time within this process.
     */
    public static synchronized boolean save(Context context, AdvInfo advInfo) {
        try {
            Uri uri = buildAdvUri(context);
            ContentValues cv = toContentValues(advInfo);
            if (advInfo.getPriority() > 0) {
                context.getContentResolver().update(uri, cv,
                        AdvColumns._ID + "=?",
                        new String[]{String.valueOf(advInfo.getPriority())});
            } else {
                context.getContentResolver().insert(uri, cv);
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Changes only local_filepath on the row whose _id equals priority; an empty path stores SQL
     * NULL.
     */
    private static synchronized boolean updateLocalPath(Context context, int priority, String path) {
        try {
            Uri uri = buildAdvUri(context);
            ContentValues cv = new ContentValues();
            if (TextUtils.isEmpty(path)) {
                cv.putNull(AdvColumns.LOCAL_FILEPATH);
            } else {
                cv.put(AdvColumns.LOCAL_FILEPATH, path);
            }
            context.getContentResolver().update(uri, cv,
                    AdvColumns._ID + "=?",
                    new String[]{String.valueOf(priority)});
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Indexes are looked up by name on each call, so the cursor must contain every AdvColumns
     * column; getColumnIndex gives -1 for a missing one.
     */
    private static AdvInfo fromCursor(Cursor c) {
        int priorityIndex = c.getColumnIndex(AdvColumns._ID);
        int picIdIndex = c.getColumnIndex(AdvColumns.PIC_ID);
        int cityIndex = c.getColumnIndex(AdvColumns.CITY_ID);
        int picUrlIndex = c.getColumnIndex(AdvColumns.PIC_URL);
        int updateTimeIndex = c.getColumnIndex(AdvColumns.UPDATE_TIME);
        int typeIndex = c.getColumnIndex(AdvColumns.TYPE);
        int activityIndex = c.getColumnIndex(AdvColumns.ACTIVITY_ID);
        int articleIndex = c.getColumnIndex(AdvColumns.ARTICLE_ID);
        int webUrlIndex = c.getColumnIndex(AdvColumns.WEB_URL);
        int durationIndex = c.getColumnIndex(AdvColumns.DURATION);
        int startTimeIndex = c.getColumnIndex(AdvColumns.START_TIME);
        int endTimeIndex = c.getColumnIndex(AdvColumns.END_TIME);
        int localPathIndex = c.getColumnIndex(AdvColumns.LOCAL_FILEPATH);

        AdvInfo adv = new AdvInfo();
        // Keeping _id in priority lets save update this same row later.
        adv.setPriority(c.getInt(priorityIndex));
        adv.setPicId(c.getInt(picIdIndex));
        adv.setCityId(c.getInt(cityIndex));
        adv.setType(c.getInt(typeIndex));
        adv.setPicUrl(c.getString(picUrlIndex));
        adv.setActivityId(c.getString(activityIndex));
        adv.setArticleId(c.getString(articleIndex));
        adv.setWebUrl(c.getString(webUrlIndex));
        adv.setUpdateTime(c.getLong(updateTimeIndex));
        adv.setDuration(c.getInt(durationIndex));
        adv.setStartTime(c.getLong(startTimeIndex));
        adv.setEndTime(c.getLong(endTimeIndex));
        adv.setExtraInfo(c.getString(localPathIndex));
        return adv;
    }

    /**
     * _id is never put here, so an update keeps the row key and an insert gets a new one.
     */
    private static ContentValues toContentValues(AdvInfo item) {
        ContentValues cv = new ContentValues();
        cv.put(AdvColumns.PIC_ID, item.getPicId());
        cv.put(AdvColumns.CITY_ID, item.getCityId());
        cv.put(AdvColumns.PIC_URL, item.getPicUrl());
        cv.put(AdvColumns.TYPE, item.getType());
        // Both an empty id and "0" are stored as NULL, so reading the row back gives null rather
        // than "0".
        if (TextUtils.isEmpty(item.getActivityId()) || item.getActivityId().equals("0")) {
            cv.putNull(AdvColumns.ACTIVITY_ID);
        } else {
            cv.put(AdvColumns.ACTIVITY_ID, item.getActivityId());
        }
        if (TextUtils.isEmpty(item.getArticleId()) || item.getArticleId().equals("0")) {
            cv.putNull(AdvColumns.ARTICLE_ID);
        } else {
            cv.put(AdvColumns.ARTICLE_ID, item.getArticleId());
        }
        if (TextUtils.isEmpty(item.getWebUrl())) {
            cv.putNull(AdvColumns.WEB_URL);
        } else {
            cv.put(AdvColumns.WEB_URL, item.getWebUrl());
        }
        cv.put(AdvColumns.UPDATE_TIME, item.getUpdateTime());
        cv.put(AdvColumns.DURATION, item.getDuration());
        cv.put(AdvColumns.START_TIME, item.getStartTime());
        cv.put(AdvColumns.END_TIME, item.getEndTime());
        if (TextUtils.isEmpty(item.getExtraInfo())) {
            cv.putNull(AdvColumns.LOCAL_FILEPATH);
        } else {
            cv.put(AdvColumns.LOCAL_FILEPATH, item.getExtraInfo());
        }
        return cv;
    }

    /**
     * Runs the network request and the image download on the calling thread. Returns the server's
     * AdvInfo, or null when the request fails or carries no data. The local path and priority are
     * filled in only on the refresh branch; otherwise the server copy is returned without them.
     */
    public static AdvInfo syncAdvInfo(Context context, int cityId) {
        AdvInfo picInfo = null;
        RequestResult result = StartPicApi.loadStartPic(context, cityId);
        if (result != null && result.isSuccess()) {
            picInfo = (AdvInfo) result.getData();
            if (picInfo == null) {
                return null;
            }
            // findByPicId also returns null when the query throws, and a null result sends this
            // call into the refresh branch below.
            AdvInfo local = findByPicId(context, picInfo.getPicId());
            // Refresh the stored record when it is missing, its image file is gone, or it is outdated
            if (local == null ||
                    (local.getExtraInfo() != null && !FileUriHelper.exists(local.getExtraInfo())) ||
                    picInfo.getUpdateTime() > local.getUpdateTime()) {
                try {
                    // If the download throws, extraInfo keeps whatever the server sent, and the
                    // row is still saved.
                    picInfo.setExtraInfo(copyAdvImage(context, picInfo.getCityId(), picInfo.getPicUrl()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copying the stored _id makes save update the existing row; for example, a stored
                // row with _id 4 gives priority 4, so save runs an update on _id 4.
                if (local != null) {
                    picInfo.setPriority(local.getPriority());
                }
                save(context, picInfo);
            } else {
                // The stored row is current but has no image path yet, so only the image is
                // fetched and only the path column is written.
                if (TextUtils.isEmpty(local.getExtraInfo())) {
                    String localPath = null;
                    try {
                        localPath = copyAdvImage(context, picInfo.getCityId(), local.getPicUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // localPath is null only if the download threw, and then the row stays
                    // unchanged.
                    if (localPath != null) {
                        local.setExtraInfo(localPath);
                        updateLocalPath(context, local.getPriority(), localPath);
                    }
                }
            }
        }
        return picInfo;
    }

    /**
     * The file name comes from the city id, so each advertisement for one city reuses the same
     * file; for example, city 12 gives adv_12.jpg in the "adv" storage directory.
     */
    private static String buildAdvImagePath(Context context, int id) {
        return StorageUtil.getDirPath(context, "adv") + File.separator + "adv_" + id + ".jpg";
    }

    /**
     * Any IOException from the download propagates to the caller; otherwise the target path is
     * returned.
     */
    private static String copyAdvImage(Context context, int cityId, String url) throws IOException {
        String path = buildAdvImagePath(context, cityId);
        OkHttpUtils.downloadFile(url, path);
        return path;
    }
}
