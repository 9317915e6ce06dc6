/*
 * Cancels the dialog when its button is clicked, without reading the input, so the fragment's
 * status text keeps its earlier value.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Closes the status dialog and keeps the note as it was.
 */
final class StatusDialogCancelListener implements DialogInterface.OnClickListener {

    final ImsStatusFragment fragment;

    StatusDialogCancelListener(ImsStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
