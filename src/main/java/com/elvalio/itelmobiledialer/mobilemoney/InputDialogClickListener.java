/*
 * Only dismisses the dialog; the fragment it holds is not touched, so no field or selection on the
 * input page changes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on a message of the input page: the page stays as it is.
 */
final class InputDialogClickListener implements DialogInterface.OnClickListener {

    final MoneyTransferInputFragment fragment;

    InputDialogClickListener(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
