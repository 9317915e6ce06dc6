/*
 * Reports whether the device has a camera it can send video from.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.os.Build;

/** Whether this device can take part in video calls. */
public final class VideoSupport {

    private VideoSupport() {
    }

    /** A camera to send from (the count of cameras is known from API 9). */
    public static boolean isSupported() {
        // Because && short-circuits, getNumberOfCameras is only called on API 9 and later, where
        // it exists.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() > 0;
    }
}
