package com.zebra.android.view.wheel;

/**
 * Told each time a {@link WheelView}'s current item changes.
 */
public interface WheelChangedListener {

    /**
     * @param oldValue the item current before
     * @param newValue the item current now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
