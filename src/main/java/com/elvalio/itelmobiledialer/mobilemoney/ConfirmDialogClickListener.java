/*
 * Decides, by the success flag fixed at construction, what OK on the transfer's result dialog
 * does: success shows the report page, while a refusal adds nothing to the dialog's own handling
 * and leaves the confirmation page in place.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on the transfer's result: a transfer made leads to the report page; one refused stays on the
 * confirmation page.
 */
final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final MoneyTransferActivity activity;
    private final boolean success;

    ConfirmDialogClickListener(final MoneyTransferActivity activity, boolean success) {
        this.activity = activity;
        this.success = success;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (success) {
            activity.showReportFragment();
        }
    }
}
