/*
 * Passes every broadcast it receives to DialerService.handleGuiRequest with the intent unchanged;
 * which actions arrive depends on how the receiver is registered.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GuiRequestReceiver extends BroadcastReceiver {

    final DialerService service;

    GuiRequestReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.handleGuiRequest(intent);
    }
}
