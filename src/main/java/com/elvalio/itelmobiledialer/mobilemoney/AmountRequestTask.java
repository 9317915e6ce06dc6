/*
 * Requests a quote for the current transfer. The request text is taken from transferData when the
 * task is built, a progress dialog is shown on the main thread, and the quote request is sent from
 * the background thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Asks the money server for a quote of the transfer in MoneyTransferActivity.transferData; the
 * answer comes as amount_action.
 */
final class AmountRequestTask extends AsyncTask {

    final MoneyTransferInputFragment fragment;
    final MoneyTransferActivity activity;
    private final String request;

    AmountRequestTask(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
        activity = (MoneyTransferActivity) fragment.getActivity();
        // Built now, on the main thread, so later edits to transferData do not change a request
        // already queued.
        request = MoneyTransferActivity.transferData.toRequest();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // No result is returned; the answer comes back later as an amount_action broadcast.
        activity.serviceTask.send("quote", request);
        return null;
    }

    @Override
    protected void onPreExecute() {
        CountryServiceTask.showProgress(activity);
    }
}
