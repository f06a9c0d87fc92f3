package app.http;

/**
 * Receives the outcome of an asynchronous request: see {@link ResultCallback2} and
 * {@link RawCallback}.
 */
public interface ResponseListener {
}
