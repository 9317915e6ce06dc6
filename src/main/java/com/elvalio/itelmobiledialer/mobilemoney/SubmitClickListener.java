/*
 * Checks the input page and then builds the quote request. Field text goes into the fragment, and
 * spinner positions go into the activity. fillTransferData and two extra assignments complete
 * transferData before sendAmountRequest.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The input page's submit button: takes the fields and the choices into the transfer data and
 * asks the money server for a quote.
 */
final class SubmitClickListener implements View.OnClickListener {

    final MoneyTransferInputFragment fragment;

    SubmitClickListener(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The text is stored on the fragment before the checks, so it is kept even when a check
        // fails.
        fragment.transactionId = fragment.transactionNumberField.getText().toString();
        fragment.amountValue = fragment.amountField.getText().toString();
        fragment.notificationNumber = fragment.notificationNumberField.getText().toString();
        // The transaction number is checked first, then the amount. Only the first empty field
        // gets a message, and nothing is sent.
        if (fragment.transactionId.length() == 0) {
            fragment.showMessageDialog(fragment.getString(R.string.money_enter_number));
            return;
        }
        if (fragment.amountValue.length() == 0) {
            fragment.showMessageDialog(fragment.getString(R.string.money_enter_amount));
            return;
        }
        MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
        // These are spinner positions, not ids. The country position indexes activity.countries
        // directly, so the spinner must list countries in the same order.
        activity.selectedCountry = fragment.countrySpinner.getSelectedItemPosition();
        activity.selectedTransactionType = fragment.transactionTypeSpinner.getSelectedItemPosition();
        activity.selectedAccountType = fragment.accountTypeSpinner.getSelectedItemPosition();
        fragment.fillTransferData();
        // Runs after fillTransferData so the copy sees the transactionId that call left in
        // transferData. toRequest sends transactionNumber, not transactionId.
        MoneyTransferActivity.transferData.transactionNumber = MoneyTransferActivity.transferData.transactionId;
        MoneyTransferActivity.transferData.countryCode = ((Country) activity.countries.get(activity.selectedCountry)).getCode();
        fragment.sendAmountRequest();
    }
}
