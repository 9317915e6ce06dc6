/*
 * Builds the contact's URI from the fragment's contactId and opens the system edit screen; the
 * contacts app saves the changes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the phone's editor for the contact shown.
 */
final class EditClickListener implements View.OnClickListener {

	private final ShowDetailsFragment fragment;

	EditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.startActivity(new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
	}
}
