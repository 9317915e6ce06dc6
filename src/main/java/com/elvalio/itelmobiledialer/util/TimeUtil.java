/*
 * Formats a call length given in seconds, either as a clock-style time or as billed minutes.
 */
package com.elvalio.itelmobiledialer.util;

import android.text.format.DateUtils;

/**
 * Call durations, given in seconds, as the call log shows them.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** 65 gives "01:05", 3725 gives "1:02:05". */
    public static String formatDuration(long seconds) {
        // Hours show only when there are some, as the 65 and 3725 examples above show.
        return DateUtils.formatElapsedTime(seconds);
    }

    /** A callthrough call goes out over the phone network, which bills started minutes: 65 gives "2 min". */
    public static String formatCallThroughDuration(long seconds) {
        // Adding 59 before the integer division rounds up: 0 gives "0 min", 60 gives "1 min" and
        // 61 gives "2 min".
        return (seconds + 59) / 60 + " min";
    }
}
