package app.http;

import android.content.Context;

/**
 * Reads and writes the response cache. A cached read parses the stored body the way the network
 * call that stored it did, and marks the result with the time it was stored.
 */
public class CacheManager {

  private static CacheDatabase database;

  public static synchronized CacheDatabase getDatabase(Context context) {
    if (database == null) {
      database = new CacheDatabase(context.getApplicationContext());
    }
    return database;
  }

  public static void saveResult(Context context, String url, String tag, String result) {
    getDatabase(context).save(url, tag, result.getBytes());
  }

  /**
   * The cached object result for the URL and tag, parsed under the list key (or whole when it
   * is null); null when nothing is cached.
   */
  public static RequestResult get(Context context, String url, JsonParser<?> parser, String listKey, String tag) {
    CacheDatabase.CacheRecord record = getDatabase(context).find(url, tag);
    if (record == null) {
      return null;
    }
    return cached(JsonResponseParser.parseObject(new String(record.data), parser, listKey), url, tag, record);
  }

  /**
   * The cached list result for the URL and tag, its items read from the array under listKey;
   * null when nothing is cached.
   */
  public static RequestResult getWithSuffix(Context context, String url, JsonParser<?> parser, String listKey, String tag) {
    CacheDatabase.CacheRecord record = getDatabase(context).find(url, tag);
    if (record == null) {
      return null;
    }
    return cached(JsonResponseParser.parseArray(new String(record.data), parser, listKey), url, tag, record);
  }

  private static RequestResult cached(RequestResult result, String url, String tag, CacheDatabase.CacheRecord record) {
    result.setRequestKey(tag);
    result.setRequestUrl(url);
    result.setCacheTime(record.time);
    return result;
  }
}
