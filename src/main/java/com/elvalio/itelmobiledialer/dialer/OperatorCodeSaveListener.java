/*
 * Click listener of the operator code dialog: it saves the text as typed, untrimmed and possibly
 * empty, under op_code in the splash screen's preferences, then asks the splash screen to
 * broadcast a restart.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the typed operator code and restarts the SIP provider, which registers with it.
 */
final class OperatorCodeSaveListener implements DialogInterface.OnClickListener {

    final SplashScreen activity;
    private final EditText input;

    OperatorCodeSaveListener(final SplashScreen activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() writes before it returns, so op_code is already stored when the restart is
        // broadcast.
        activity.prefs.edit().putString("op_code", input.getText().toString()).commit();
        activity.broadcastRestart();
    }
}
