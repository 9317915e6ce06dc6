/*
 * Local receiver owned by RegistrationStatePage. It ignores the intent's extras, re-reads the
 * static infoMessage and SIPProvider.registered, and hands both to the page's abstract setters.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Shows a page's info line and registration state again on each splash_intent. */
final class RegistrationStateReceiver extends BroadcastReceiver {

    final RegistrationStatePage activity;

    RegistrationStateReceiver(final RegistrationStatePage activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.setInfoText(ITelMobileDialerGUI.infoMessage);
        activity.setRegistrationStatus(SIPProvider.registered);
    }
}
