/*
 * Formats the time elapsed since CLOCK_OFFSET on the elapsedRealtime clock, which keeps counting
 * through deep sleep.
 */
package com.elvalio.itelmobiledialer.media;

import android.os.SystemClock;
import android.text.format.DateUtils;

/**
 * The call screen's clock: the call time shown counts from CLOCK_OFFSET, the uptime at which the
 * call was answered.
 */
public final class CallClock {

    /** SystemClock.elapsedRealtime() in milliseconds when the call was answered. */
    public static long CLOCK_OFFSET = 0;

    private CallClock() {
    }

    /** The time since the call was answered, as "MM:SS" or "H:MM:SS". */
    public static String elapsedTime() {
        // Integer division drops the partial second: 125900 ms since the offset gives 125 seconds,
        // shown as 02:05.
        return DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - CLOCK_OFFSET) / 1000);
    }
}
