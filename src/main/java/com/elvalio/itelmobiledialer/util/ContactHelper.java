/*
 * Answers every contact question with a ContactResolver query through one of two shared helpers.
 * queryString returns the first row's single column and always closes its cursor. lookupNumber
 * turns a phone number into a PhoneLookup filter Uri for it. The photo methods resolve a contact
 * id and then open its photo stream. Each method returns null, an empty list or false when nothing
 * matches, so callers never need to handle an empty cursor.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the phone's contacts through ContactsContract: a number's name and photo, a contact's
 * numbers, photo and starred flag, and the owner's photo. ContactUtil, ContactUtils and
 * ContactUriResolver hand on to it.
 */
public final class ContactHelper {

    private ContactHelper() {
    }

    /** The display name of the contact that has this number, or null when none has it. */
    public static String getContactName(Context context, String number) {
        return lookupNumber(context, number, PhoneLookup.DISPLAY_NAME);
    }

    /** The thumbnail of the contact that has this number, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        // PhoneLookup gives the id as text, so it is parsed into the long that the photo query
        // needs.
        String contactId = lookupNumber(context, number, PhoneLookup._ID);
        return contactId == null ? null : getContactPhoto(context, Long.parseLong(contactId), false);
    }

    /** The photo Uri of the contact that has this number, or null. */
    public static Uri getContactPhotoUri(Context context, String number) {
        return toUri(lookupNumber(context, number, PhoneLookup.PHOTO_URI));
    }

    /** The photo Uri of the phone owner's profile, or null. */
    public static Uri getOwnerPhotoUri(Context context) {
        return toUri(queryString(context, Profile.CONTENT_URI, Contacts.PHOTO_URI, null, null));
    }

    /** The contact's phone numbers, each as {number, type label}. */
    public static ArrayList<Object[]> getPhoneNumbers(Context context, String contactId) {
        ArrayList<Object[]> numbers = new ArrayList<Object[]>();
        // A null sortOrder leaves the row order to the provider, so the list keeps the order the
        // provider returns.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + " = ?",
                new String[] { contactId }, null);
        // A null cursor gives an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getTypeLabel uses the custom LABEL only when the type is TYPE_CUSTOM. Otherwise
                // it gives the localized name of the type, such as "Mobile".
                CharSequence type = Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2));
                numbers.add(new Object[] { cursor.getString(0), type.toString() });
            }
            cursor.close();
        }
        return numbers;
    }

    /** The contact's photo Uri, or null when it has no photo. */
    public static Uri getPhotoUri(Context context, long contactId) {
        return toUri(queryString(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                Contacts.PHOTO_URI, null, null));
    }

    /** Whether the contact is starred. */
    public static boolean isFavourite(Context context, String contactId) {
        // STARRED is stored as 0 or 1, and getString reads it as "1" or "0". A missing contact
        // gives null, so the method returns false.
        return "1".equals(queryString(context, Uri.withAppendedPath(Contacts.CONTENT_URI, contactId),
                Contacts.STARRED, null, null));
    }

    /** Stars or unstars the contact. */
    public static void setFavourite(Context context, long contactId, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(Contacts.STARRED, starred ? 1 : 0);
        // Writes to the aggregate contact row, so the star shows in the system contacts app too.
        context.getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), values,
                null, null);
    }

    /** The contact's display photo (highRes) or thumbnail, or null. */
    public static Bitmap getContactPhoto(Context context, long contactId, boolean highRes) {
        // The highRes flag picks the full display photo over the thumbnail. A contact without a
        // photo gives a null stream.
        InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), highRes);
        if (input == null) {
            return null;
        }
        try {
            // decodeStream returns null when the data can't be decoded. The finally block still
            // closes the stream in that case.
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // nothing was left to read
            }
        }
    }

    /** The thumbnail of the contact with this lookup key, or null. */
    public static Bitmap getPhotoByLookupKey(Context context, String lookupKey) {
        // lookupContact turns the lookup key into a current contact Uri, or null when no contact
        // matches it. parseId then reads the numeric id from the end of that Uri.
        Uri contact = Contacts.lookupContact(context.getContentResolver(),
                Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey));
        return contact == null ? null : getContactPhoto(context, ContentUris.parseId(contact), false);
    }

    /** The first phone number of a contact picked from the contacts list, or null. */
    public static String getNumberFromUri(Context context, Uri contactUri) {
        // Works in two steps: the picked Uri gives the contact id, and the id selects that
        // contact's Phone rows. "First" means the first row the provider returns, because no sort
        // order is set.
        String contactId = queryString(context, contactUri, Contacts._ID, null, null);
        return contactId == null ? null
                : queryString(context, Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID + " = ?", contactId);
    }

    private static String lookupNumber(Context context, String number, String column) {
        // An empty or null number returns null at once, without sending a query.
        if (number == null || number.length() == 0) {
            return null;
        }
        // Uri.encode keeps characters such as "+" or "#" inside the one path segment that
        // PhoneLookup matches.
        return queryString(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                column, null, null);
    }

    /** The column of the first row the query gives, or null. */
    private static String queryString(Context context, Uri uri, String column, String selection, String arg) {
        // A null arg means the query has no selection arguments. That fits the callers that pass a
        // null selection.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
                arg == null ? null : new String[] { arg }, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null. The finally block closes the cursor on every path, even
            // when getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps null as null, so a contact without a photo gives a null Uri rather than a parse of
     * null.
     */
    private static Uri toUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }
}
