/*
 * Whatever button was pressed, the click returns the activity to the report fragment; the which
 * argument is ignored.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on a message from the money server: back to the report page.
 */
final class ServiceDialogClickListener implements DialogInterface.OnClickListener {

    final MoneyTransferActivity activity;

    ServiceDialogClickListener(final MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showReportFragment();
    }
}
