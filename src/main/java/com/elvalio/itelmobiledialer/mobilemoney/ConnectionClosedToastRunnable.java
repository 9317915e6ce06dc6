/*
 * Shows a short connection-closed toast, with the activity held by the given ConnectionHolder as
 * its context. Like any toast, it needs to run on the main thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class ConnectionClosedToastRunnable implements Runnable {

    final ConnectionHolder holder;

    ConnectionClosedToastRunnable(final ConnectionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        Toast.makeText(holder.activity, R.string.connection_closed_alert,
            Toast.LENGTH_SHORT).show();
    }
}
