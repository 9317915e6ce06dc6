/*
 * A single callback; the recorder calls it with the saved file's path.
 */
package com.elvalio.itelmobiledialer.ims;

/** The host of AudioRecorderFragment: a recording of at least a second is ready at the path. */
public interface AudioRecorderListener {
    void onAudioRecorded(String path);
}
