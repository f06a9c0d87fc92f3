package com.zebra.android.share;

/**
 * Told by ShareDialog when a share has been handed to its target.
 */
public interface ShareCallback {

    void onShareFinished();
}
