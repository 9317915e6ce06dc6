/*
 * Forwards a check box's new state to the static CallFrameGUIActivity.setSound, with the activity
 * given at construction. The listener keeps no state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns the sound off when checked and on again when unchecked.
 */
final class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    SoundCheckListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CallFrameGUIActivity.setSound(activity, isChecked);
    }

}
