/*
 * ContactRowClickListener calls onTabRequested with the page its row came from.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * The pager of the phonebook pages: a contact was tapped on page 1 (contacts) or 2 (favourites),
 * so the other page's selection is cleared.
 */
public interface OnContactClickedListener {

	void onTabRequested(int page);
}
