/*
 * Passes name, photo and picked-number look-ups on to ContactHelper unchanged. lookupName and
 * lookupPhoto are static, while getNumberFromUri needs the singleton instance.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The call log's and the money screens' names for contact look-ups; ContactHelper does the work.
 */
public final class ContactUtil {

    /**
     * Holds no state, so every caller shares this one eager instance.
     */
    private static final ContactUtil instance = new ContactUtil();

    private ContactUtil() {
    }

    public static ContactUtil getInstance() {
        return instance;
    }

    public static String lookupName(Context context, String number) {
        return ContactHelper.getContactName(context, number);
    }

    /**
     * Returns the thumbnail for the number, or null when no contact has the number or the contact
     * has no photo.
     */
    public static Bitmap lookupPhoto(Context context, String number) {
        return ContactHelper.getContactPhoto(context, number);
    }

    public String getNumberFromUri(Context context, Uri contactData) {
        return ContactHelper.getNumberFromUri(context, contactData);
    }
}
