/*
 * Each number row gets its own listener holding that row's number, which it passes to the
 * adapter's numberChosen.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/** A tap on a number row chooses that number. */
final class NumberChosenListener implements View.OnClickListener {

	final NumberListAdapter owner;
	private final String number;

	NumberChosenListener(NumberListAdapter adapter, String number) {
		this.owner = adapter;
		this.number = number;
	}

	@Override
	public final void onClick(View row) {
		owner.numberChosen(number);
	}
}
