/*
 * Receives the headset profile proxy and keeps it on the call screen for later use. An empty list
 * of connected devices unchecks the bluetooth button. Otherwise the user is told and the dialer is
 * asked, by broadcast, to start bluetooth audio.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The user is back from connecting a headset: bluetooth audio starts if one is connected now,
 * otherwise the bluetooth button goes off.
 */
final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

    final CallFrameGUIActivity activity;

    BluetoothProfileListener(final CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        activity.bluetoothHeadset = (BluetoothHeadset) proxy;
        // The check asks the proxy just received, so it reflects the devices connected at this
        // moment.
        if (proxy.getConnectedDevices().isEmpty()) {
            activity.bluetoothButton.setChecked(false);
        } else {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
            activity.sendDialerBroadcast("from_call", "start_bluetooth");
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        // Cleared when the service goes away, so the screen never keeps a dead proxy.
        activity.bluetoothHeadset = null;
    }

}
