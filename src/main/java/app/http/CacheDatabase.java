package app.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * Stores raw response bodies keyed by URL and tag, so a later call can answer from the cache.
 */
public class CacheDatabase extends SQLiteOpenHelper {

  private static final String DB_NAME = "http_cache.db";
  private static final int DB_VERSION = 1;
  private static final String TABLE = "cache";

  /**
   * One cached body and the time it was stored.
   */
  public static class CacheRecord {
    public final byte[] data;
    public final Date time;

    CacheRecord(byte[] data, Date time) {
      this.data = data;
      this.time = time;
    }
  }

  CacheDatabase(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, tag TEXT NOT NULL, data BLOB, time INTEGER,"
        + " PRIMARY KEY (url, tag))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    onCreate(db);
  }

  /**
   * A null tag is stored and looked up as the empty tag.
   */
  public CacheRecord find(String url, String tag) {
    Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"data", "time"}, "url = ? AND tag = ?",
        new String[] {url, tag == null ? "" : tag}, null, null, null);
    try {
      return cursor.moveToFirst() ? new CacheRecord(cursor.getBlob(0), new Date(cursor.getLong(1))) : null;
    } finally {
      cursor.close();
    }
  }

  public void save(String url, String tag, byte[] data) {
    ContentValues values = new ContentValues();
    values.put("url", url);
    values.put("tag", tag == null ? "" : tag);
    values.put("data", data);
    values.put("time", System.currentTimeMillis());
    getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
}
