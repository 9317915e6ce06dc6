/*
 * The spinner position indexes transactionTypeNames, so that list must follow the spinner's order.
 * The chosen name goes to populateAccountTypes, and clearing the selection changes nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * A transaction type chosen on the input page: its account types are listed.
 */
final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    final MoneyTransferInputFragment fragment;

    TransactionTypeSelectedListener(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.populateAccountTypes((String) fragment.transactionTypeNames.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
