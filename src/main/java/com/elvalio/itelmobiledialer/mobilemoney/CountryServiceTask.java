/*
 * Sends the services request for one country, with a progress dialog shown on the main thread
 * before the background send. The country is read from the fragment when the task is built, and
 * the request body is a small JSON object holding that id.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Asks the money server for the transaction and account types of the chosen country; the answer
 * comes as bank_list_action.
 */
class CountryServiceTask extends AsyncTask {

    final MoneyTransferInputFragment fragment;
    final MoneyTransferActivity activity;
    private final int country;

    CountryServiceTask(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
        activity = (MoneyTransferActivity) fragment.getActivity();
        // Captured now, on the main thread, so a later spinner change does not alter this request.
        country = fragment.selectedCountry;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // For country 3 the body is {"country":3}.
        activity.serviceTask.send("services", "{\"country\":" + country + "}");
        return null;
    }

    @Override
    protected void onPreExecute() {
        showProgress(activity);
    }

    /** Shows the input page's progress dialog until the answer's receiver dismisses it. */
    static void showProgress(Activity activity) {
        // A dialog still showing from an earlier request is dismissed first, because the static
        // field is overwritten next and the old dialog could not be reached afterwards.
        if (MoneyTransferInputFragment.progressDialog != null && MoneyTransferInputFragment.progressDialog.isShowing()) {
            MoneyTransferInputFragment.progressDialog.dismiss();
        }
        MoneyTransferInputFragment.progressDialog = ProgressDialog.show(activity,
                activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        // Cancelable, so the back key can remove the dialog if no answer comes.
        MoneyTransferInputFragment.progressDialog.setCancelable(true);
    }
}
