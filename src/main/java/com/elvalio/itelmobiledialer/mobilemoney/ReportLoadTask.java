/*
 * Sends the report request through the activity's loginTask on a background thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Asks the money server for the report of the account's transfers; the answer comes as
 * report_action.
 */
final class ReportLoadTask extends AsyncTask {

    final MoneyTransferActivity activity;

    ReportLoadTask(MoneyTransferReportFragment fragment) {
        // Takes the activity at construction, so the fragment must be attached when the task is
        // created.
        activity = (MoneyTransferActivity) fragment.getActivity();
    }

    @Override
    protected Object doInBackground(Object... params) {
        activity.loginTask.send("report", "{}");
        return null;
    }
}
