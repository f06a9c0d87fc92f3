package app.http;

import okhttp3.Request;

/**
 * Asked by OkHttpUtils before an asynchronous request is sent: returning true means the answer
 * was already delivered (from the cache) and the request is not sent.
 */
public interface CacheFirstCallback {

    boolean answerFromCache(Request request);
}
