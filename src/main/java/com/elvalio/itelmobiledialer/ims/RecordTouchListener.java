/*
 * A touch listener for the hold-to-record button that maps press and release to the fragment's
 * start and stop.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/** Hold to record: pressing starts the recording, letting go stops it. */
final class RecordTouchListener implements View.OnTouchListener {

    final AudioRecorderFragment fragment;

    RecordTouchListener(AudioRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AudioRecorderFragment.startRecording(fragment);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            AudioRecorderFragment.stopRecording(fragment);
        }
        // Consuming the DOWN event is what makes the later UP or CANCEL events reach this
        // listener.
        return true;
    }
}
