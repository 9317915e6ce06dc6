/*
 * Overrides only unreachable: it dismisses the input page's static progress dialog instead of
 * MoneyTransferState's and posts a different toast task. Connecting and sending are inherited from
 * ConnectionHolder.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Sends the input page's requests (a country's services, the quote) as ConnectionHolder does; when
 * the server cannot be reached the input page's progress dialog goes.
 */
final class ConnectionStateHolder extends ConnectionHolder {

    ConnectionStateHolder(final MoneyTransferActivity activity) {
        super(activity);
    }

    @Override
    void unreachable() {
        if (MoneyTransferInputFragment.progressDialog != null) {
            MoneyTransferInputFragment.progressDialog.dismiss();
        }
        activity.handler.post(new ConnectionClosedToastTask(this));
    }
}
