/*
 * Listener that receives a parsed RequestResult for both success and failure.
 */
package app.http;

public interface ResultCallback2 extends ResponseListener {

  void onResult(RequestResult result);
}
