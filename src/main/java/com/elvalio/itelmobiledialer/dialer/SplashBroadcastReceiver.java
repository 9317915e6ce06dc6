/*
 * Handles the dialer service's registration result on the splash screen. It picks one of three
 * outcomes from the intent's boolean extras and drives the screen through its dialog, handler and
 * navigation methods.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Follows the registration on splash_intent: asks for the operator code when the softswitch does
 * not know it, tries again when it does not answer, and otherwise goes on to the main screen.
 */
final class SplashBroadcastReceiver extends BroadcastReceiver {

    final SplashScreen activity;

    SplashBroadcastReceiver(final SplashScreen activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The operator code check comes first, so an intent carrying both extras only shows dialog
        // 100.
        if (intent.getBooleanExtra(DialerService.EXTRA_OPERATOR_CODE, false)) {
            activity.showDialog(100);
        } else if (intent.getBooleanExtra(DialerService.EXTRA_NO_ANSWER, false)) {
            // Each no-answer broadcast posts one more retry on the screen's handler after 2000 ms.
            activity.handler.postDelayed(activity.retryTask, 2000);
        } else {
            activity.scheduleNavigation();
        }
    }
}
