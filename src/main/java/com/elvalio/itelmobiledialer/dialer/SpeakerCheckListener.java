/*
 * Forwards a check box's new state to the static CallFrameGUIActivity.setSpeaker, with the
 * activity given at construction. The listener keeps no state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns the speaker on or off.
 */
final class SpeakerCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    SpeakerCheckListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CallFrameGUIActivity.setSpeaker(activity, isChecked);
    }

}
