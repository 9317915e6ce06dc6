/*
 * Finishes the money activity whenever a broadcast it is registered for arrives; the intent's
 * contents are not read, so any matching broadcast closes the screens.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A number is being called from the dialer: the money screens close so that it shows.
 */
final class DialpadReceiver extends BroadcastReceiver {

    final MoneyTransferActivity activity;

    DialpadReceiver(final MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
