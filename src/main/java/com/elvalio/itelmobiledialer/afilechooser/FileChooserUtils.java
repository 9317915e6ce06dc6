/*
 * Turns a chosen Uri into a file path. A file Uri gives its own path part, and a content Uri is
 * looked up through the content resolver's DATA column; any other scheme gives null.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where the file behind a chosen Uri lies.
 */
public class FileChooserUtils {

    /** The path of a file: or content: Uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Only the DATA column is asked for, so it is column 0 below.
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null) {
                try {
                    // An empty result falls through to null.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // The finally closes the cursor on the return path as well.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Whether the path is a file on this device rather than a web address. */
    public static boolean isLocal(String path) {
        // "/sdcard/a.jpg" is local; null is not, and neither is any path starting with either web
        // prefix.
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }
}
