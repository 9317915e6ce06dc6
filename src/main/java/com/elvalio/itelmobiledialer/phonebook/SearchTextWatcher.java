/*
 * Restarts the contacts loader after every edit of the search text; the other two callbacks do
 * nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Loads the contacts again for each change of the search text.
 */
final class SearchTextWatcher implements TextWatcher {

	private final ContactsFragment fragment;

	SearchTextWatcher(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Restarting loader id 0 drops the running load and has the fragment, as the callbacks,
		// build a fresh loader.
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}
}
