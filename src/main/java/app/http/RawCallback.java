/*
 * Listener that receives the unparsed response body, or null on failure.
 */
package app.http;

public interface RawCallback extends ResponseListener {
  
  void onRawResult(String result);
}
