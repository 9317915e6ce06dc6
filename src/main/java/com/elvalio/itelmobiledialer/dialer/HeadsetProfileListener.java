/*
 * Receives the Bluetooth headset profile proxy, keeps it in the call screen's bluetoothHeadset
 * field, and picks the next step from the connected devices. With none connected it marks a
 * pending start and opens the system Bluetooth settings. With at least one it shows a toast and
 * sends from_call/start_bluetooth through the activity's dialer broadcast. A disconnect of the
 * profile service clears the field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Bluetooth was switched on from the call screen: with a headset connected the dialer starts
 * bluetooth audio; without one the user is sent to connect one, and onResume tries again.
 */
final class HeadsetProfileListener implements BluetoothProfile.ServiceListener {

    final CallFrameGUIActivity activity;

    HeadsetProfileListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        if (proxy.getConnectedDevices().isEmpty()) {
            // Marked before the settings screen is started, so the mark is already set when the
            // call screen goes to the background.
            CallFrameGUIActivity.markPendingBluetoothStart(activity);
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
            activity.sendDialerBroadcast("from_call", "start_bluetooth");
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        // Cleared so the activity holds no proxy after the profile service has gone.
        activity.bluetoothHeadset = null;
    }

}
