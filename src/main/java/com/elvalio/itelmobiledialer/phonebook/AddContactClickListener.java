/*
 * Sends the system insert-contact intent for the contacts provider. The new contact is saved by
 * the contacts app, not here.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the phone's screen for a new contact.
 */
final class AddContactClickListener implements View.OnClickListener {

	private final ContactsFragment fragment;

	AddContactClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.startActivity(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
	}
}
