/*
 * Forwards each change of the bluetooth toggle's checked state to the call screen's setBluetooth,
 * in the order the changes arrive.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Turns the bluetooth headset on or off.
 */
final class BluetoothCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CallFrameGUIActivity activity;

    BluetoothCheckListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.setBluetooth(isChecked);
    }

}
