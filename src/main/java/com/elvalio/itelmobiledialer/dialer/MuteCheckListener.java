/*
 * Check box listener on the call screen: the checked state goes straight to
 * CallFrameGUIActivity.setMute, so checked means muted.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns the microphone mute on or off.
 */
final class MuteCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    MuteCheckListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CallFrameGUIActivity.setMute(activity, isChecked);
    }

}
