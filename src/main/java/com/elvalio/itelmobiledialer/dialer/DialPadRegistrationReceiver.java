/*
 * Local receiver that the dial pad registers in onResume for DialerService's splash action. It
 * ignores the intent and has the activity redraw its info line and registration light from the
 * current static values.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Shows the dial pad's info line and registration state again on each splash_intent. */
final class DialPadRegistrationReceiver extends BroadcastReceiver {

    final ITelMobileDialerGUI activity;

    DialPadRegistrationReceiver(final ITelMobileDialerGUI activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.showRegistration();
    }
}
