/*
 * Posted to the activity's handler by DataLoadTask when connecting fails. It puts the
 * connection-closed message into the activity's info text.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class ConnectionClosedAlertRunnable implements Runnable {

    final DataLoadTask  task;

    ConnectionClosedAlertRunnable(final DataLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.setInfoText(task.activity
            .getString(R.string.connection_closed_alert));
    }
}
