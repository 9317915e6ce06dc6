/*
 * Runs 60 s after a password is accepted, as the transaction timeout. If the static progress
 * dialog is still showing, it dismisses it. It then shows a non-cancelable alert saying the
 * transaction is still processing and can be checked later, clears MoneyTransferActivity.loading,
 * and calls MoneyTransferState's handleTimeout.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class TransactionStatusRunnable implements Runnable {

    final PasswordConfirmClickListener listener;

    TransactionStatusRunnable(
            final PasswordConfirmClickListener listener) {
        this.listener = listener;

    }

    @Override
    public final void run() {
        // When the dialog is already gone, nothing happens, loading is left unchanged, and
        // handleTimeout is not called.
        if (MoneyTransferConfirmationFragment.progressDialog != null
            && MoneyTransferConfirmationFragment.progressDialog
                .isShowing()) {
            MoneyTransferConfirmationFragment.progressDialog
                .dismiss();

            // AlertOkListener gets false here, where both not-connected alerts pass true.
            listener.fragment.alertBuilder =
                new AlertDialog.Builder(listener.fragment.getActivity())
                    .setMessage(listener.fragment.getString(R.string.your_transaction_is_processing_check_status_later))
                    .setPositiveButton(android.R.string.yes,
                        new AlertOkListener(
                            listener.fragment, false));
            listener.fragment.alertBuilder.setCancelable(false);

            listener.fragment.alertBuilder.show();
            MoneyTransferActivity.loading = false;

            MoneyTransferState.getInstance(listener.fragment.getActivity()).handleTimeout();
        }
    }
}
