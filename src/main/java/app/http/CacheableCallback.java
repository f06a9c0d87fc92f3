/*
 * Result listener that is also handed fresh, successful network results to store.
 */
package app.http;

public interface CacheableCallback extends ResultCallback2 {

  void cacheResult(RequestResult result);
}
