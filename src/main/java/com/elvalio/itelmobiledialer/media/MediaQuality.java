/*
 * Holds one shared, mutable quality level for the call in progress as a static field; no instances
 * can be made.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The media quality level of the call in progress; each call screen starts it at 0.
 */
public final class MediaQuality {

    public static int QUALITY = 0;

    private MediaQuality() {
    }
}
