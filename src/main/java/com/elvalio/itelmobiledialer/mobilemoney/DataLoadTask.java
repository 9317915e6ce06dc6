/*
 * Sends the request waiting in MoneyTransferState over the shared mobile money connection, on a
 * background thread. onPreExecute first puts up a new cancelable progress dialog on the UI thread.
 * doInBackground then either sends MoneyTransferState.requestType and requestData, or dismisses
 * the dialog and posts a ConnectionClosedAlertRunnable.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class DataLoadTask extends AsyncTask {

    final MoneyTransferActivity activity;

    DataLoadTask(
            MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object ... params) {
        // Only one connect attempt is made; the second isConnected check chooses between sending
        // and reporting the failure.
        if (!MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferActivity.mobileMoneyManager.connect();
        }
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            MoneyTransferUtils.sendRequest(
                MoneyTransferActivity.mobileMoneyManager.getConnection(),
                MoneyTransferState.requestType,
                MoneyTransferState.requestData);
        } else {
            MoneyTransferState.progressDialog.dismiss();
            activity.handler
                .post(new ConnectionClosedAlertRunnable(this));
        }

        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // The old dialog is dismissed before the static reference is replaced, so it does not stay
        // on screen with nothing left to close it.
        if (MoneyTransferState.progressDialog != null
            && MoneyTransferState.progressDialog.isShowing()) {
            MoneyTransferState.progressDialog.dismiss();
        }

        MoneyTransferState.progressDialog =
            ProgressDialog.show(
                activity,
                activity.getString(R.string.getting_data),
                activity.getString(R.string.please_wait));
        MoneyTransferState.progressDialog.setCancelable(true);
    }
}
