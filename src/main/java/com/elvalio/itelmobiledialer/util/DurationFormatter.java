/*
 * Collects two chat text helpers. One joins several numbers into one field. The other builds the
 * DateUtils flags that show a message's time in the clock style the phone uses.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

/**
 * Small text helpers of the chat: joining numbers into one field, and the flags that format a
 * message's time as the user's clock does.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** {"123","456"} with ";" gives "123;456". */
    public static String join(String separator, String[] items) {
        // An empty array gives "". A single item comes back without a separator.
        return TextUtils.join(separator, items);
    }

    /** DateUtils flags for a message time: 24 or 12 hour as the phone is set. */
    @SuppressWarnings("deprecation")
    public static int getFlags(Context context) {
        // With a 24-hour phone this returns FORMAT_SHOW_TIME | FORMAT_24HOUR, so 15:30 prints as
        // "15:30" rather than "3:30 PM".
        return DateUtils.FORMAT_SHOW_TIME
                | (DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR);
    }
}
