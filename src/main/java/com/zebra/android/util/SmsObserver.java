package com.zebra.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;

import hk.taldazo.common.log.LogUtil;

/**
 * Subclasses get a cursor through onSmsLoaded each time the SMS provider reports a change.
 */
public abstract class SmsObserver {
    
    private static final String SMS_URI = "content://sms/";
    private static final String BODY_COLUMN = "body";

    private final Context appContext;
    private SmsContentObserver observer;

    public SmsObserver(Context appContext) {
        this.appContext = appContext;
        // With a null handler, onChange and therefore onSmsLoaded run off the main thread.
        this.observer = new SmsContentObserver(null);
    }

    public void registerObserver() {
        // Unregistering first keeps repeated calls from adding a second registration of the same
        // observer.
        appContext.getContentResolver().unregisterContentObserver(observer);
        final Uri uri;
        if (Build.VERSION.SDK_INT >= 19) {
            uri = Telephony.Sms.CONTENT_URI;
        } else {
            uri = Uri.parse(SMS_URI);
        }
        appContext.getContentResolver().registerContentObserver(uri, false, observer);
    }

    public void unregisterObserver() {
        appContext.getContentResolver().unregisterContentObserver(observer);
    }

    public static String getBodyColumn() {
        if (Build.VERSION.SDK_INT >= 19) {
        }
        return BODY_COLUMN;
    }

    public abstract void onSmsLoaded(Cursor cursor);

    private class SmsContentObserver extends ContentObserver {

        private static final String LOG_TAG = "SMSObserverInternal";

        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            ContentResolver cr = appContext.getContentResolver();
            // The LIMIT in the sort order keeps this to the ten newest rows.
            Cursor cursor = cr.query(uri, null, null, null, " date desc " + " LIMIT 10");
            if (cursor != null)
                LogUtil.info(LOG_TAG, "" + cursor.getCount());
            // The cursor may be null. It is never closed here, so onSmsLoaded owns it.
            onSmsLoaded(cursor);
        }
    }
}
