/*
 * Runs before every frame of the contacts page and hides the side index, keeping its space, while
 * the contacts adapter has no rows.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Before each draw of the contacts page: the side index shows only while the list has rows.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private final ContactsFragment fragment;

	PreDrawListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreDraw() {
		int visibility = fragment.adapter.getCount() > 0 ? View.VISIBLE : View.INVISIBLE;
		// Visibility is set only when it changes, because each change requests a new layout and
		// would otherwise do so every frame.
		if (fragment.sideIndex.getVisibility() != visibility) {
			fragment.sideIndex.setVisibility(visibility);
		}
		return true;
	}
}
