/*
 * A single callback through which the share fragment hands the chosen source to its host.
 */
package com.elvalio.itelmobiledialer.ims;

/** The host of MultimediaShareFragment: picks an attachment (0 photo, 1 video, 2 gallery, 3 file). */
public interface MultimediaShareListener {
    void pickAttachment(int pickMode);
}
