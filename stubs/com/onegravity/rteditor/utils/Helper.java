// Stand-in for com.1gravity:android-rteditor's Helper (not served): unit conversions for text
// sizes on this device's screen. Only the members that the app calls.
package com.onegravity.rteditor.utils;

import android.content.res.Resources;

public final class Helper {

    private Helper() {
    }

    /** Scaled pixels to pixels, rounded: 16sp is 32px at a scaled density of 2. */
    public static int convertSpToPx(int sp) {
        return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /** Pixels to scaled pixels, rounded; the inverse of convertSpToPx. */
    public static int convertPxToSp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().scaledDensity);
    }
}
