/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts).
 * Tests and the start register it with install(); it keeps contacts, their numbers, e-mail
 * addresses and photos in an in-memory SQLite database and answers the URIs and columns the app
 * queries: contacts (list, by id, filter, lookup), phone_lookup, data (phones, emails), a
 * contact's photo and display photo, the owner's profile, and starred updates. It is not the
 * phone's provider.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_PHOTO = 3, CONTACT_DISPLAY_PHOTO = 4,
            FILTER = 5, LOOKUP = 6, PHONE_LOOKUP = 7, PHONES = 8, EMAILS = 9, PROFILE = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "contacts/#/display_photo", CONTACT_DISPLAY_PHOTO);
        MATCHER.addURI(a, "contacts/filter/*", FILTER);
        MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "profile", PROFILE);
    }

    /** The contacts columns, as ContactsContract.Contacts names them. */
    private static final String CONTACT_COLUMNS = "c._id AS _id, c.display_name AS display_name,"
            + " c.lookup AS lookup, c.starred AS starred, c.photo_id AS photo_id,"
            + " (SELECT count(*) > 0 FROM data WHERE contact_id = c._id AND mimetype = '"
            + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
            + " CASE WHEN c.photo_id IS NULL THEN NULL ELSE 'content://" + ContactsContract.AUTHORITY
            + "/contacts/' || c._id || '/display_photo' END AS photo_uri";

    private SQLiteDatabase db;

    /** Registers a fresh provider under the contacts authority and returns it. */
    public static ContactsProviderStub install() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " lookup TEXT, starred INTEGER NOT NULL DEFAULT 0, photo_id INTEGER,"
                + " is_user_profile INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB, digits TEXT)");
        // The owner's profile is kept apart from the contact list, as on the phone.
        db.execSQL("CREATE VIEW view_contacts AS SELECT " + CONTACT_COLUMNS + " FROM contacts c WHERE is_user_profile = 0");
        db.execSQL("CREATE VIEW view_profile AS SELECT " + CONTACT_COLUMNS + " FROM contacts c WHERE is_user_profile = 1");
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, c.display_name AS display_name, c.lookup AS lookup"
                + " FROM data d JOIN contacts c ON c._id = d.contact_id");
        db.execSQL("CREATE VIEW view_phone_lookup AS SELECT " + CONTACT_COLUMNS + ", d.digits AS normalized_number"
                + " FROM data d JOIN contacts c ON c._id = d.contact_id WHERE c.is_user_profile = 0"
                + " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /**
     * Adds a contact with its mobile numbers, home e-mail addresses and an optional photo (the
     * encoded image, or null), as the phone's own contacts app would, and returns its id.
     */
    public long addContact(String name, String[] numbers, String[] emails, boolean starred, byte[] photo) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("starred", starred ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        contact.clear();
        contact.put("lookup", "0r" + id + "-" + Integer.toHexString(name.hashCode()));
        for (String number : numbers) {
            insertData(id, Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE, number.replaceAll("\\D", ""), null);
        }
        for (String email : emails) {
            insertData(id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME, null, null);
        }
        if (photo != null) {
            contact.put("photo_id", insertData(id, Photo.CONTENT_ITEM_TYPE, null, 0, null, photo));
        }
        db.update("contacts", contact, "_id = ?", new String[] { "" + id });
        notifyChange();
        return id;
    }

    private long insertData(long contactId, String mimetype, String value, int type, String digits, byte[] blob) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("mimetype", mimetype);
        data.put("data1", value);
        data.put("data2", type);
        data.put("digits", digits);
        data.put("data15", blob);
        return db.insert("data", null, data);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "view_data";
        String where = null;
        String arg = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "view_contacts";
                break;
            case CONTACT_ID:
                table = "view_contacts";
                where = "_id = ?";
                arg = uri.getLastPathSegment();
                break;
            case CONTACT_PHOTO:
                where = "contact_id = ? AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'";
                arg = uri.getPathSegments().get(1);
                break;
            case FILTER:
                // A name matches when one of its words starts with the filter text.
                table = "view_contacts";
                arg = uri.getLastPathSegment();
                where = "(display_name LIKE ?1 || '%' OR display_name LIKE '% ' || ?1 || '%')";
                break;
            case LOOKUP:
                table = "view_contacts";
                where = "lookup = ?";
                arg = uri.getPathSegments().get(2);
                break;
            // This lookup finds only an exact match of the digit strings, while the phone's
            // provider matches numbers loosely on their trailing digits.
            case PHONE_LOOKUP:
                table = "view_phone_lookup";
                where = "normalized_number = ?";
                arg = uri.getLastPathSegment().replaceAll("\\D", "");
                break;
            case PHONES:
                where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
                break;
            case EMAILS:
                where = "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'";
                break;
            case PROFILE:
                table = "view_profile";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null ? "*" : String.join(", ", projection)).append(" FROM ").append(table);
        // The URI's own condition takes the first parameter; the caller's selection follows.
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        if (arg != null) {
            String[] all = new String[args.length + 1];
            all[0] = arg;
            System.arraycopy(args, 0, all, 1, args.length);
            args = all;
        }
        if (where != null || selection != null) {
            sql.append(" WHERE ").append(where == null ? "" : where)
                    .append(where != null && selection != null ? " AND " : "")
                    .append(selection == null ? "" : "(" + selection + ")");
        }
        if (sortOrder != null) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = db.rawQuery(sql.toString(), args);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** Sets columns of the contacts table (the starred flag) for contacts/#. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only contacts/# can be updated here, and any other URI throws; the phone's provider also
        // updates raw contacts, data rows and other tables.
        if (MATCHER.match(uri) != CONTACT_ID) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        int count = db.update("contacts", values, "_id = ?", new String[] { uri.getLastPathSegment() });
        notifyChange();
        return count;
    }

    /** A contact's photo, for contacts/#/display_photo. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_DISPLAY_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor cursor = db.rawQuery("SELECT data15 FROM data WHERE contact_id = ? AND mimetype = ?",
                new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE });
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "contact_photo_" + uri.getPathSegments().get(1));
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(cursor.getBlob(0));
            } finally {
                out.close();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    /**
     * Always returns null here, while the phone's provider gives each of its URIs a MIME type,
     * such as the contacts directory type for contacts.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Every insert throws here, while the phone's provider accepts new rows under raw_contacts and
     * data, from which it builds contacts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Contacts are added with addContact");
    }

    /**
     * Every delete throws here, while the phone's provider deletes a contact given by contacts/#
     * together with its raw contacts.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Contacts are not deleted here");
    }
}
