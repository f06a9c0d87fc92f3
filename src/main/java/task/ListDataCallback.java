package task;

/**
 * Handed to a list screen's background request: the request passes each piece of data it has
 * ready (a cached page, then the network page) to onProgress, and the loader delivers it to the
 * screen on the UI thread before the final result arrives.
 */
public interface ListDataCallback {

    /**
     * May be called from the background thread, any number of times.
     */
    void onProgress(Object... data);
}
