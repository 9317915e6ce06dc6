/*
 * Opens the system contact picker for the fragment with request code 12321, so the result comes
 * back to the fragment and must be matched there by that same code.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a contact whose number becomes the account number (request 12321).
 */
final class ContactPickerClickListener implements View.OnClickListener {

    final MoneyTransferInputFragment fragment;

    ContactPickerClickListener(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 12321);
    }
}
