/*
 * Sends a request over the shared money connection, connecting first if needed; when that fails it
 * dismisses the progress dialog and posts a toast task to the activity's handler. send blocks
 * while connecting, so it must run off the main thread. Subclasses change only what unreachable
 * dismisses and posts.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Sends the requests of the activity's own pages (the report, the countries to send to) from a
 * worker thread, connecting first when needed; when the server cannot be reached it says so with
 * a toast.
 */
class ConnectionHolder {

    final MoneyTransferActivity activity;

    ConnectionHolder(final MoneyTransferActivity activity) {
        this.activity = activity;
    }

    void send(String requestType, String requestData) {
        if (!MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferActivity.mobileMoneyManager.connect();
        }
        // Checked again because connect may fail and leave the connection closed.
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferUtils.sendRequest(MoneyTransferActivity.mobileMoneyManager.getConnection(), requestType, requestData);
        } else {
            unreachable();
        }
    }

    void unreachable() {
        if (MoneyTransferState.progressDialog != null) {
            MoneyTransferState.progressDialog.dismiss();
        }
        // Posted to the handler because send runs on a worker thread, where views cannot be
        // changed.
        activity.handler.post(new ConnectionClosedToastRunnable(this));
    }
}
