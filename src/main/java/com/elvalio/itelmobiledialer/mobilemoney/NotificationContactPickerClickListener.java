/*
 * Opens the system contact picker from the input fragment. The result comes back with request code
 * 12323, which the fragment's result handling has to match.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Picks a contact whose number gets the SMS about the transfer (request 12323).
 */
final class NotificationContactPickerClickListener implements View.OnClickListener {

    final MoneyTransferInputFragment fragment;

    NotificationContactPickerClickListener(final MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 12323);
    }
}
