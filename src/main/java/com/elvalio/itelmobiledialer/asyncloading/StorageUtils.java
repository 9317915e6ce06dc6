/*
 * Reports whether the running platform has a storage feature.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** Environment.getExternalStoragePublicDirectory exists from Froyo (API 8). */
    public static boolean supportsPublicDirectories() {
        // SDK_INT is the running device's level, so on API 7 this is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
