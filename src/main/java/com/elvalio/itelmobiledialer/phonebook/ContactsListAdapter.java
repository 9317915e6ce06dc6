/*
 * Choosing a number stores it on the details fragment for the call, SMS and chat actions. It also
 * shows the options layout and stops the phoneno view from taking clicks.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * The numbers on ShowDetailsFragment.
 */
final class ContactsListAdapter extends NumberListAdapter {

	private final ShowDetailsFragment fragment;

	ContactsListAdapter(ShowDetailsFragment fragment, Context context, ArrayList<Object[]> numbers) {
		super(context, numbers);
		this.fragment = fragment;
	}

	@Override
	void numberChosen(String number) {
		fragment.number = number;
		fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		fragment.getView().findViewById(R.id.phoneno).setClickable(false);
	}
}
