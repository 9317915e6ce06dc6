/*
 * Handles OK on an alert of the confirmation page by the flag chosen at construction: true
 * finishes the hosting activity, false asks the activity to show its report page. The fragment
 * must be attached to a MoneyTransferActivity for the cast to work.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on the confirmation page's alerts: without a connection the money screens close; a transfer
 * still processing is looked up on the report page.
 */
final class AlertOkListener implements DialogInterface.OnClickListener {

    final MoneyTransferConfirmationFragment fragment;
    private final boolean close;

    AlertOkListener(final MoneyTransferConfirmationFragment fragment, boolean close) {
        this.fragment = fragment;
        this.close = close;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (close) {
            fragment.getActivity().finish();
        } else {
            ((MoneyTransferActivity) fragment.getActivity()).showReportFragment();
        }
    }
}
