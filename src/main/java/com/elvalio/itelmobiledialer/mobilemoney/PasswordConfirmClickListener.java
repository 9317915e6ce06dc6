/*
 * Handles the OK button of the password dialog. When connected, it compares the typed text with
 * the "password" entry in the private "MobileDialer" preferences. A match closes the dialog, shows
 * a processing progress dialog and sets MoneyTransferActivity.loading. It then schedules a
 * TransactionStatusRunnable 60 s ahead and starts PasswordVerifyTask. A mismatch keeps the dialog
 * open with an error message and error background. Without a connection, the dialog closes and a
 * not-connected alert appears.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class PasswordConfirmClickListener implements View.OnClickListener {

    final MoneyTransferConfirmationFragment fragment;

    PasswordConfirmClickListener(
            final MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            SharedPreferences prefs =
                fragment.getActivity()
                    .getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

            String confirmationPassword =
                fragment.passwordField.getText().toString();

            if (confirmationPassword.equals(prefs.getString("password", ""))) {
                fragment.passwordDialog.dismiss();

                // The dialog is indeterminate and starts with empty text; the processing message
                // is set right after.
                MoneyTransferConfirmationFragment.progressDialog =
                    ProgressDialog.show(fragment.getActivity(), "", "", true);
                MoneyTransferConfirmationFragment.progressDialog
                    .setMessage(fragment.getString(R.string.your_transaction_is_processing));
                MoneyTransferActivity.loading = true;

                // 60000 ms is 60 s. The runnable does nothing if the progress dialog has already
                // been dismissed by then.
                fragment.handler.postDelayed(
                    new TransactionStatusRunnable(this),
                    60000L);

                // The timeout is posted before the task starts, so it is in place however quickly
                // the task runs.
                new PasswordVerifyTask(fragment).execute();
            } else {
                fragment.errorMessageText
                    .setText(R.string.password_is_not_correct);
                fragment.passwordField
                    .setBackgroundResource(R.drawable.edit_text_background_error);
            }

        } else {
            fragment.passwordDialog.dismiss();
            fragment.alertBuilder =
                new AlertDialog.Builder(fragment.getActivity())
                    .setMessage(fragment.getString(R.string.not_connected_to_server))
                    .setPositiveButton(android.R.string.yes,
                        new AlertOkListener(fragment, true));

            fragment.alertBuilder.setCancelable(false);
            fragment.alertBuilder.show();
        }
    }
}
