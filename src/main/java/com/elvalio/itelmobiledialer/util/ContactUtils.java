/*
 * Passes phonebook look-ups on to ContactHelper: photos by lookup key or id, phone numbers and the
 * starred flag. Every result, null included, comes straight from ContactHelper.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The phonebook pages' names for contact look-ups; ContactHelper does the work.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    public static Bitmap getPhotoByLookupKey(Context context, String lookupKey) {
        return ContactHelper.getPhotoByLookupKey(context, lookupKey);
    }

    public static ArrayList<Object[]> getPhoneNumbers(Context context, String contactId) {
        return ContactHelper.getPhoneNumbers(context, contactId);
    }

    public static boolean isFavorite(Context context, String contactId) {
        return ContactHelper.isFavourite(context, contactId);
    }

    /**
     * Sets highRes to true, so this returns the full display photo. getContactPhotoLegacy below
     * passes false and returns the smaller thumbnail for the same id.
     */
    public static Bitmap getContactPhoto(Context context, long contactId) {
        return ContactHelper.getContactPhoto(context, contactId, true);
    }

    public static Bitmap getContactPhotoLegacy(Context context, long contactId) {
        return ContactHelper.getContactPhoto(context, contactId, false);
    }
}
