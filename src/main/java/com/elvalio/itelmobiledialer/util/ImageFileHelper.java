/*
 * Makes the empty file that the camera writes a new picture into.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for pictures the camera takes.
 */
public class ImageFileHelper {

    /** A new empty .jpg in the public Pictures directory, for the camera to write into. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false for a directory that already exists, so isDirectory is checked
        // first. Without that check an existing directory would throw.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds random digits after the stamp, so two calls in the same second still
        // get different files. Each call creates the file on disk, empty.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }
}
