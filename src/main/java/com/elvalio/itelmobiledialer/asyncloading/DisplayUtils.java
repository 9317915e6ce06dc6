/*
 * Converts dp to device pixels, rounding to the nearest whole pixel.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** 150dp at density 3 gives 450. */
    public static int dpToPx(float dp, Context context) {
        // 1.5dp at density 1.5 gives 2.25, which rounds to 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
