/*
 * Copies the DialerService broadcast into the activity. The info extra becomes the info text, and
 * the registered flag, false when absent, sets the registration status.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Follows the dialer's registration on splash_intent: the info line and the registration mark.
 */
final class SplashReceiver extends BroadcastReceiver {

    final MoneyTransferActivity activity;

    SplashReceiver(final MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.setInfoText(intent.getStringExtra(DialerService.EXTRA_INFO));
        activity.setRegistrationStatus(intent.getBooleanExtra(DialerService.EXTRA_REGISTERED, false));
    }
}
