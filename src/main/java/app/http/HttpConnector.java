/*
 * Runs HTTP calls through OkHttpUtils and turns JSON replies into RequestResult objects through
 * JsonResponseParser. The synchronous get and post methods wait for the reply and log both the
 * request and the reply. They parse the reply as an object or an array and tag the result with the
 * request key and URL. They return null when no body arrives or a step throws, and the post
 * variants can also store a successful raw reply with CacheManager. The async methods all hand a
 * ResponseCallback to OkHttpUtils.postAsync; that callback parses the body and posts the outcome
 * to the given Handler or to the main thread. ResponseCallback can also replay a stored reply from
 * the cache database when asked through answerFromCache.
 */
package app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import hk.taldazo.common.log.LogUtil;

import java.io.IOException;
import java.util.Date;

public class HttpConnector {

  private static final String TAG = "OKHttpConnector";

  /**
   * Slice length for logging long replies; five slices make one log entry, so an entry holds up to
   * 3500 body characters plus the URL prefix.
   */
  private static final int CHUNK_SIZE = 700;
  /**
   * Fallback delivery target when a caller passes no Handler, so listeners then run on the main
   * thread.
   */
  private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  static public RequestResult get2(HttpRequest request) {
    return getParsed(request, null);
  }

  /**
   * Fetches the URL with no query params and parses the reply as one object; the key and URL on
   * the result are set to null. Returns null when the body is null or any step throws.
   */
  static public RequestResult getFromUrl(String url, ResultCallback callback) {
    RequestResult requestResult = null;

    try {
      String result = OkHttpUtils.getString(url, null, null);

      LogUtil.info(TAG, "get#result=" +result);

      if (result != null) {
        requestResult = JsonResponseParser.parseObject(result, callback, null);
        requestResult.setRequestKey(null);
        requestResult.setRequestUrl(null);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return requestResult;
  }

  /**
   * The request's list key is passed to the object parser, and the request key and URL are copied
   * onto the result so the caller can match it to its request.
   */
  static public RequestResult getParsed(HttpRequest request, ResultCallback callback) {
      RequestResult requestResult = null;

      try {
        // The body comes back as the return value, so this call waits for the network.
        String result = OkHttpUtils.getString(request.getUrl(), request.getQueryParams(), null);

        LogUtil.info(TAG, "get#result=" +result);

        if (result != null) {
          requestResult = JsonResponseParser.parseObject(result, callback, request.getListKey());
          requestResult.setRequestKey(request.getRequestKey());
          requestResult.setRequestUrl(request.getUrl());
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      return requestResult;
    }

  /**
   * Like getParsed, but parses the body as an array under the explicit key argument rather than
   * the request's list key.
   */
  static public RequestResult getList(HttpRequest request, ResultCallback callback, String key) {
    RequestResult requestResult = null;

    try {
      String result = OkHttpUtils.getString(request.getUrl(), request.getQueryParams(), null);

      LogUtil.info(TAG, "getList#result=" +result);

      if (result != null) {
        requestResult = JsonResponseParser.parseArray(result, callback, key);

        requestResult.setRequestKey(request.getRequestKey());
        requestResult.setRequestUrl(request.getUrl());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return requestResult;
  }

  static public RequestResult postRequest(Context context, HttpRequest request) {
    return postParsed(context, request, null);
  }

  /**
   * Posts without caching; this chain and postRequest both end in postCached with a null tag.
   */
  static public RequestResult postParsed(Context context, HttpRequest request, JsonParser<?> callback) {
    return postCached(context, request, callback, null, false);
  }

  /**
   * Sends a blocking POST through OkHttpUtils.post, logs the reply and parses it as one object.
   * When saveToCache is set and the result reports success, the raw reply text is stored with
   * CacheManager under the URL and the tag.
   */
  static public RequestResult postCached(Context context, HttpRequest request, JsonParser<?> callback,
      String tag, boolean saveToCache) {
    RequestResult requestResult = null;

    try {
      StringBuilder sbText =  new StringBuilder();
      sbText.append("post#url=");
      sbText.append(request.getUrl());

      if (request.getJsonBody() != null) {
        sbText.append(";request=");
        sbText.append(request.getJsonBody().toString());
      }

      // Headers are logged in map iteration order as key=value joined by '&', with no separator
      // after the last; e.g. {a=1, b=2} logs ";exheader#a=1&b=2".
      if (request.getExtraHeaders() != null && !request.getExtraHeaders().isEmpty()) {
        int count = 0;
        sbText.append(";exheader#");
        for (String key : request.getExtraHeaders().keySet()) {
          sbText.append(key);
          sbText.append("=");
          sbText.append(request.getExtraHeaders().get(key));

          if (count < request.getExtraHeaders().size() -1) {
            sbText.append("&");
          }
          count ++;
        }
      }

      LogUtil.info(TAG, sbText.toString());

      String result = OkHttpUtils.post(request);
      // Long results are logged in chunks, five chunks per log entry
      if (result != null && result.length() > CHUNK_SIZE) {

        // The slice count is length/700 plus one: 1500 chars gives 3 slices (0-700, 700-1400,
        // 1400-end); for an exact multiple such as 1400, the last pass takes substring(1400), an
        // empty slice.
        int iLoops = (int) (result.length() / CHUNK_SIZE) +1;

        StringBuilder sbTmp = new StringBuilder();
        int offset = 0;
        int count = 0;
        for (int i=0; i<iLoops; i++) {
          if (sbTmp.length() > 0) sbTmp.append("\n");

          // Only the first slice carries the URL prefix; later slices are bare text joined by
          // newlines.
          if (i == 0) {
            sbTmp.append("post#url=" +request.getUrl() +";result=" +result.substring(0, CHUNK_SIZE));
          } else if (i == iLoops-1) {
            sbTmp.append(result.substring(offset));
          } else {
            sbTmp.append(result.substring(offset, offset +CHUNK_SIZE));
          }

          offset += CHUNK_SIZE;

          count ++;
          // Every fifth slice flushes the buffer as one log entry; the check after the loop logs
          // what remains.
          if (count == 5) {
            LogUtil.info(TAG, sbTmp.toString());
            sbTmp.delete(0, sbTmp.length());
            count = 0;
          }
        }

        if (sbTmp.length() > 0) {
          LogUtil.info(TAG, sbTmp.toString());
        }

      } else {
        // Short or null replies are logged whole; a null reply appears as the text "null".
        LogUtil.info(TAG, "post#url=" +request.getUrl() +";result=" +result);
      }

      if (result != null) {
        // If parsing yields null, the setter call below throws and the catch returns null.
        requestResult = JsonResponseParser.parseObject(result, callback, request.getListKey());

        requestResult.setRequestKey(request.getRequestKey());
        requestResult.setRequestUrl(request.getUrl());

        // Only successful replies are stored from here, so failure replies do not reach
        // CacheManager.
        if (saveToCache && requestResult.isSuccess()) {
          // Save result
          CacheManager.saveResult(context, request.getUrl(), tag, result);
        }

      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // Also drops an already parsed result, e.g. when CacheManager.saveResult throws after
      // parsing.
      requestResult = null;
    }

    return requestResult;
  }

  static public RequestResult postList(Context context, HttpRequest request, JsonParser<?> callback, String key) {
    return postListCached(context, request, callback, key, null, false);
  }

  /**
   * Same flow as postCached, but the reply is parsed as an array under the key argument; the
   * request's own list key is not used.
   */
  static public RequestResult postListCached(Context context, HttpRequest request, JsonParser<?> callback,
      String key, String tag, boolean saveToCache) {
    RequestResult requestResult = null;

    try {
      StringBuilder sbText =  new StringBuilder();
      sbText.append("postList#url=");
      sbText.append(request.getUrl());

      if (request.getJsonBody() != null) {
        sbText.append(";request=");
        sbText.append(request.getJsonBody().toString());
      }

      if (request.getExtraHeaders() != null && !request.getExtraHeaders().isEmpty()) {
        int count = 0;
        sbText.append(";exheader#");
        for (String k : request.getExtraHeaders().keySet()) {
          sbText.append(k);
          sbText.append("=");
          sbText.append(request.getExtraHeaders().get(k));

          if (count < request.getExtraHeaders().size() -1) {
            sbText.append("&");
          }
          count ++;
        }
      }

      LogUtil.info(TAG, sbText.toString());

      String result = OkHttpUtils.post(request);
      // Long results are logged in chunks, five chunks per log entry
      if (result != null && result.length() > CHUNK_SIZE) {

        int iLoops = (int) (result.length() / CHUNK_SIZE) +1;

        StringBuilder sbTmp = new StringBuilder();
        int offset = 0;
        int count = 0;
        for (int i=0; i<iLoops; i++) {
          if (sbTmp.length() > 0) sbTmp.append("\n");

          if (i == 0) {
            sbTmp.append("postList#url=" +request.getUrl() +";result=" +result.substring(0, CHUNK_SIZE));
          } else if (i == iLoops-1) {
            sbTmp.append(result.substring(offset));
          } else {
            sbTmp.append(result.substring(offset, offset +CHUNK_SIZE));
          }

          offset += CHUNK_SIZE;

          count ++;
          if (count == 5) {
            LogUtil.info(TAG, sbTmp.toString());
            sbTmp.delete(0, sbTmp.length());
            count = 0;
          }
        }

        if (sbTmp.length() > 0) {
          LogUtil.info(TAG, sbTmp.toString());
        }

      } else {
        LogUtil.info(TAG, "postList#url=" +request.getUrl() +";result=" +result);
      }

      if (result != null) {
        requestResult = JsonResponseParser.parseArray(result, callback, key);
        
        requestResult.setRequestKey(request.getRequestKey());
        requestResult.setRequestUrl(request.getUrl());

        if (saveToCache && requestResult.isSuccess()) {
          // Save result
          CacheManager.saveResult(context, request.getUrl(), tag, result);
        }

      }
    }
    catch (Exception e) {
      e.printStackTrace();
      requestResult = null;
    }

    return requestResult;
  }

  /**
   * Async request with no parser, no cache tag and no cache use.
   */
  static public void getAsync(Context c, HttpRequest request, Handler handler, ResponseListener listener) {
    getAsyncCached(c, request, null, handler, listener, null, false, false);
  }

  static public void getAsyncParsed(Context c, HttpRequest request, JsonParser<?> callback,
      Handler handler, ResponseListener listener) {
    getAsyncCached(c, request, callback, handler, listener,  null, false, false);
  }

  /**
   * Returns at once, and the reply reaches the listener through ResponseCallback. The request's
   * list key goes into the object-key slot and the list key stays null, so the reply is parsed as
   * an object; the tag becomes the cache key.
   */
  static public void getAsyncCached(Context c, HttpRequest request, JsonParser<?> callback,
      Handler handler, ResponseListener listener, String tag, boolean readFromCache, boolean updateCache) {
    OkHttpUtils.postAsync(c, request, null,
        new ResponseCallback(c, request, callback, request.getListKey(), handler, listener,  tag, readFromCache, updateCache));
  }

  static public void getListAsync(Context c, HttpRequest request, JsonParser<?> callback, String key,
      Handler handler, ResponseListener listener) {
    getListAsyncCached(c, request, callback, key, handler, listener, null, false, false);
  }

  /**
   * The ten-argument constructor makes the request's list key the object key and makes the key
   * argument, or "list" when it is null, the list key. The list key is therefore never null here,
   * and replies are always parsed as arrays.
   */
  static public void getListAsyncCached(Context c, HttpRequest request, JsonParser<?> callback, String key,
      Handler handler, ResponseListener listener, String tag, boolean readFromCache, boolean updateCache) {
    OkHttpUtils.postAsync(c, request, null,
        new ResponseCallback(c, request, callback, request.getListKey(), handler, listener,
            key == null ? "list" : key, tag, readFromCache, updateCache));
  }

  /**
   * OkHttp callback for the async methods that turns a reply or an error into a listener call
   * posted on the chosen handler.
   */
  private static class ResponseCallback implements Callback, CacheFirstCallback {

    private final Context context;
    private final JsonParser<?> parser;
    private final HttpRequest request;
    /**
     * The listener's runtime type picks the delivery form; a listener that is neither
     * ResultCallback2 nor RawCallback receives nothing.
     */
    private final ResponseListener callback;
    /**
     * When non-null, replies are parsed as arrays under this key; otherwise they are parsed as
     * objects under objectKey.
     */
    private final String listKey;
    private final Handler handler;
    private final String objectKey;
    /**
     * Tag used together with the request URL to look up a stored reply.
     */
    private final String cacheKey;
    /**
     * useCache enables the cache lookup; refreshAfterCache makes a cache hit report false, so the
     * cached answer does not stand alone.
     */
    private final boolean useCache, refreshAfterCache;

    private ResponseCallback(Context ctx, HttpRequest req, JsonParser<?> p, String key, Handler h, ResponseListener listener,
        String cKey, boolean useCached, boolean refresh) {
      this(ctx, req, p, key, h, listener, null, cKey, useCached, refresh);
    }

    private ResponseCallback(Context ctx, HttpRequest req, JsonParser<?> p, String key, Handler h, ResponseListener listener,
        String lKey, String cKey, boolean useCached, boolean refresh) {
      context = ctx;
      request = req;
      handler = h;
      callback = listener;
      parser = p;
      listKey = lKey;
      cacheKey = cKey;
      useCache = useCached;
      refreshAfterCache = refresh;
      objectKey = key;
    }

    // Delivers a cached result when the cache is enabled and holds one
    @Override
    public boolean answerFromCache(final Request request) {
      // Returns true only for a hit without refresh; with refresh, the listener gets the cached
      // result first, and a network result can follow.
      if (useCache) {
        final CacheDatabase database = CacheManager.getDatabase(context);
        if (database != null) {
          // this.request is needed because the parameter shadows the field; the lookup key is the
          // HttpRequest URL plus cacheKey.
          final CacheDatabase.CacheRecord record = database.find(this.request.getUrl(), cacheKey);
          if (record != null) {
            // The record time becomes the result's cache time, which also keeps deliver from
            // passing this replay to cacheResult.
            deliver(new String(record.data), record.time);
            return !refreshAfterCache;
          }
        }
      }
      return false;
    }

    @Override
    public void onFailure(final Call call,final IOException error) {
      error.printStackTrace();
      
      Handler h = handler != null ? handler : MAIN_HANDLER;
      LogUtil.error(TAG, "OkHttpRequestCallback#onProcessError#url=" +request.getUrl());
      if (callback instanceof ResultCallback2) {
        // Deliver parsed result
        final RequestResult failure = new RequestResult();
        failure.setResult(RequestResult.FAILED);
        failure.setText(error != null ? error.getMessage() : null);
        failure.setRequestKey(request.getRequestKey());
        failure.setRequestUrl(request.getUrl());
        failure.setExtra(request.getPayload());

        h.post(new Runnable() {

          @Override
          public void run() {
            ((ResultCallback2) ResponseCallback.this.callback).onResult(failure);
          }
        });
      }
      else if (callback instanceof RawCallback) {

        h.post(new Runnable() {

          @Override
          public void run() {
            ((RawCallback) ResponseCallback.this.callback).onRawResult(null);
          }
        });
      }
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
      // Reads the whole body into memory and closes it, so the body can be read only once.
      String s = response.body().string();
      // Long results are logged in chunks, five chunks per log entry
      if (s != null && s.length() > CHUNK_SIZE) {

        int iLoops = (int) (s.length() / CHUNK_SIZE) +1;

        StringBuilder sbTmp = new StringBuilder();
        int offset = 0;
        int count = 0;
        for (int i=0; i<iLoops; i++) {
          if (sbTmp.length() > 0) sbTmp.append("\n");

          if (i == 0) {
            sbTmp.append("OkHttpRequestCallback#onResponse#url=" +response.request().url() +";result=" +s.substring(0, CHUNK_SIZE));
          } else if (i == iLoops-1) {
            sbTmp.append(s.substring(offset));
          } else {
            sbTmp.append(s.substring(offset, offset +CHUNK_SIZE));
          }

          offset += CHUNK_SIZE;

          count ++;
          if (count == 5) {
            LogUtil.info(TAG, sbTmp.toString());
            sbTmp.delete(0, sbTmp.length());
            count = 0;
          }
        }

        if (sbTmp.length() > 0) {
          LogUtil.info(TAG, sbTmp.toString());
        }

      } else {
        LogUtil.info(TAG, "OkHttpRequestCallback#onResponse#url=" +response.request().url() +";result=" +s);
      }


      // A null date marks this as a fresh network result rather than a cache replay.
      deliver(s, null);
    }

    /**
     * Shared by the cache and network paths: parsing happens on the calling thread, and only the
     * listener call is posted to the handler.
     */
    private void deliver(final String result, final Date date) {
      Handler h = handler != null ? handler : MAIN_HANDLER;

      if (callback instanceof ResultCallback2) {
        // Deliver parsed result
        RequestResult tempRequestResult = null;
        // Array parsing under listKey applies whenever listKey is set, e.g. "list" from
        // getListAsync when no key is given.
        if (listKey != null) {
          tempRequestResult = JsonResponseParser.parseArray(result, parser, listKey);
        } else {
          tempRequestResult = JsonResponseParser.parseObject(result, parser, objectKey);
        }
        tempRequestResult.setRequestKey(request.getRequestKey());
        tempRequestResult.setRequestUrl(request.getUrl());
        tempRequestResult.setExtra(request.getPayload());
        tempRequestResult.setCacheTime(date);
        // Only fresh, successful results go to a CacheableCallback, and cacheResult runs on the
        // calling thread, not the handler. Cache replays carry a date and are skipped, so they are
        // not stored again.
        if (date == null && tempRequestResult.isSuccess() && callback instanceof CacheableCallback) {
          ((CacheableCallback) callback).cacheResult(tempRequestResult);
        }

        // A final copy is needed because the anonymous Runnable can capture only a final variable.
        final RequestResult requestResult = tempRequestResult;
        h.post(new Runnable() {

          @Override
          public void run() {
            ((ResultCallback2) ResponseCallback.this.callback).onResult(requestResult);
          }
        });
      }
      else if (callback instanceof RawCallback) {

        // The raw path passes the unparsed string, which for a cache hit is the stored text.
        h.post(new Runnable() {

          @Override
          public void run() {
            ((RawCallback) ResponseCallback.this.callback).onRawResult(result);
          }
        });
      }
    }
  }
}
