/*
 * Handles a pick in a contact's number list. It stores the chosen number on ShowDetailsActivity,
 * shows that screen's options and makes the number list non-clickable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * The numbers on ShowDetailsActivity.
 */
final class PhoneNumberAdapter extends NumberListAdapter {

	private final ShowDetailsActivity activity;

	/**
	 * The numbers list is a raw ArrayList, passed unchanged to NumberListAdapter.
	 */
	@SuppressWarnings("unchecked")
	PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
		super(context, numbers);
		this.activity = activity;
	}

	@Override
	void numberChosen(String number) {
		activity.number = number;
		activity.optionsLayout.setVisibility(View.VISIBLE);
		activity.phoneNumberList.setClickable(false);
	}
}
