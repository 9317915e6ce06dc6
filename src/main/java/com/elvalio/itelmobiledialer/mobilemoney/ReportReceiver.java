/*
 * One receiver serves the report fragment for two broadcasts: report_action shows the report, and
 * any other action counts as a login result.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The report page's answers: once logged in it asks for the report, and shows it when it comes.
 */
final class ReportReceiver extends BroadcastReceiver {

    final MoneyTransferReportFragment fragment;

    ReportReceiver(final MoneyTransferReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("report_action")) {
            fragment.showReport();
        } else if (intent.getBooleanExtra(MoneyTransferState.EXTRA_SUCCESS, false)) {
            new ReportLoadTask(fragment).execute();
        }
    }
}
