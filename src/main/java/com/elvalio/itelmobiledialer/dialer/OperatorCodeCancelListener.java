/*
 * Runs when the operator code dialog is cancelled, as by the back key, and finishes the
 * SplashScreen activity; the save button goes to OperatorCodeSaveListener instead.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Without an operator code the dialer cannot register: cancelling the dialog closes the splash.
 */
final class OperatorCodeCancelListener implements DialogInterface.OnCancelListener {

    final SplashScreen activity;

    OperatorCodeCancelListener(final SplashScreen activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
