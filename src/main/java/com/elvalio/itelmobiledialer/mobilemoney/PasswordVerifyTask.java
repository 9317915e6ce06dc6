/*
 * Runs off the UI thread. It makes sure the shared money-server connection is open, then sends the
 * transfer request. When connecting fails, it closes the progress dialog and posts
 * ConnectionClosedRunnable on the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Sends the confirmed transfer, once the password is checked; the answer comes as
 * money_transfer_action.
 */
final class PasswordVerifyTask extends AsyncTask {

    final MoneyTransferConfirmationFragment fragment;
    private final String request;

    PasswordVerifyTask(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
        // The request is built when the task is created, so later edits to transferData do not
        // change what is sent.
        request = MoneyTransferActivity.transferData.toRequest();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // connect may fail, which is why the connection is checked a second time before sending.
        if (!MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferActivity.mobileMoneyManager.connect();
        }
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferUtils.sendRequest(MoneyTransferActivity.mobileMoneyManager.getConnection(), "transfer", request);
        } else {
            MoneyTransferConfirmationFragment.progressDialog.dismiss();
            fragment.handler.post(new ConnectionClosedRunnable(this));
        }
        return null;
    }
}
