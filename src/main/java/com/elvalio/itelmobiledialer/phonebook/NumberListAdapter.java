/*
 * Subclasses only decide what choosing a number does. The row layout and click wiring live here.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * A contact's phone numbers on the details page, each an Object[] {number, type label}. Tapping
 * one chooses it for the call, SMS and chat options.
 */
abstract class NumberListAdapter extends ArrayAdapter<Object[]> {

	NumberListAdapter(Context context, ArrayList<Object[]> numbers) {
		// The resource id is 0 because getView inflates its own layout.
		super(context, 0, numbers);
	}

	/** Keeps the number for the options and shows them. */
	abstract void numberChosen(String number);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row and inflates a new one only when none is given.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.phonebook_number_row, parent, false);
		}
		// Index 0 of an item is the number and index 1 is its type label.
		String number = (String) getItem(position)[0];
		((TextView) view.findViewById(R.id.number)).setText(number);
		((TextView) view.findViewById(R.id.number_type)).setText((String) getItem(position)[1]);
		// Set on every bind, so a reused row reports its current number rather than an old one.
		view.setOnClickListener(new NumberChosenListener(this, number));
		return view;
	}
}
