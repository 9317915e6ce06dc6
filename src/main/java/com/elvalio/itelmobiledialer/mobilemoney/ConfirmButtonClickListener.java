/*
 * Reacts to the confirm button on the money transfer summary. With the shared connection up, it
 * opens the fragment's password dialog. Without it, it shows a not-connected alert that can only
 * be closed through its OK button.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class ConfirmButtonClickListener implements View.OnClickListener {

    final MoneyTransferConfirmationFragment fragment;

    ConfirmButtonClickListener(
            final MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        if (MoneyTransferActivity.mobileMoneyManager.isConnected()) {
            fragment.passwordDialog.show();

            // The dialog is reused, so clearing the text, error message and error background
            // removes what a previous wrong attempt left behind.
            fragment.passwordField.setText("");
            fragment.errorMessageText.setText("");
            fragment.passwordField
                .setBackgroundResource(R.drawable.edit_text_background);
        } else {
            // The builder is stored on the fragment, replacing any earlier one.
            fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity())
                .setMessage(fragment.getString(R.string.not_connected_to_server))
                .setPositiveButton(
                    android.R.string.yes, new AlertOkListener(fragment, true));

            fragment.alertBuilder.setCancelable(false);
            fragment.alertBuilder.show();
        }
    }
}
