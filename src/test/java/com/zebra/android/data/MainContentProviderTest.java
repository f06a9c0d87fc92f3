package com.zebra.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zebra.android.data.AdvContract.AdvColumns;
import com.zebra.android.data.MessageTable.MessageColumns;

import hk.taldazo.common.data.ContentUriBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final Uri advs = ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context), AdvTable.PATH);

    private static ContentValues adv(int picId, int cityId) {
        ContentValues cv = new ContentValues();
        cv.put(AdvColumns.PIC_ID, picId);
        cv.put(AdvColumns.CITY_ID, cityId);
        cv.put(AdvColumns.PIC_URL, "http://pic/" + picId + ".jpg");
        return cv;
    }

    @Test
    public void answersAQueryWithTheRowItInserted() {
        assertNotNull(resolver.insert(advs, adv(7, 66)));

        Cursor cursor = resolver.query(advs, null, AdvColumns.CITY_ID + "=?", new String[] { "66" }, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(7, cursor.getInt(cursor.getColumnIndex(AdvColumns.PIC_ID)));
        assertEquals("http://pic/7.jpg", cursor.getString(cursor.getColumnIndex(AdvColumns.PIC_URL)));
        cursor.close();
    }

    @Test
    public void aUsersMessageUriSeesOnlyThatUsersRows() {
        Uri messages = ContentUriBuilder.build(MainContentProvider.getProviderAuthority(context), MessageTable.PATH);
        for (String owner : new String[] { "u1", "u2" }) {
            ContentValues cv = new ContentValues();
            cv.put(MessageColumns.OWNER, owner);
            cv.put(MessageColumns.CONTENT, "{\"for\":\"" + owner + "\"}");
            cv.put(MessageColumns.MESSAGE_TIME, 1000L);
            assertNotNull(resolver.insert(messages, cv));
        }

        Cursor cursor = resolver.query(MessageStore.getMessageUri(context, "u2"),
                new String[] { "CONTENT", "_id" }, null, null, "MESSAGETIME DESC ");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("{\"for\":\"u2\"}", cursor.getString(0));
        cursor.close();
    }
}
