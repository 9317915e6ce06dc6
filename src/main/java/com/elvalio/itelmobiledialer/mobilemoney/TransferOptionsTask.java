/*
 * Builds the countries request from the account numbers at creation and sends it through loginTask
 * in the background. Before that, it replaces any progress dialog with a fresh one kept in the
 * shared MoneyTransferState.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the money server for the countries the given accounts can send to; the answer comes as
 * counrty_list_action.
 */
final class TransferOptionsTask extends AsyncTask {

    final MoneyTransferActivity activity;
    private final String request;

    TransferOptionsTask(MoneyTransferActivity activity, String[] msisdn) {
        this.activity = activity;
        try {
            // Wraps the accounts in a msisdn array. For a single account u1 the data is
            // {"msisdn":["u1"]}.
            request = new JSONObject().put("msisdn", new JSONArray(java.util.Arrays.asList(msisdn))).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        activity.loginTask.send("countries", request);
        return null;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread. An old dialog that is still showing is closed first
        // so only one is on screen, and the new one can be cancelled with back.
        if (MoneyTransferState.progressDialog != null && MoneyTransferState.progressDialog.isShowing()) {
            MoneyTransferState.progressDialog.dismiss();
        }
        MoneyTransferState.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data),
                activity.getString(R.string.please_wait));
        MoneyTransferState.progressDialog.setCancelable(true);
    }
}
