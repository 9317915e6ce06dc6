/*
 * Builds the rows of the subscribed-numbers list from a list of numbers and a number-to-presence
 * map. It uses the contact row layout and leaves presence drawing to
 * ContactsCursorAdapter.showPresence.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per subscribed number: the number and its presence.
 */
final class SubscribedNumbersAdapter extends ArrayAdapter<String> {

	private final HashMap<String, PresenceInfo> presence;

	SubscribedNumbersAdapter(Context context, ArrayList<String> numbers, HashMap<String, PresenceInfo> presence) {
		// The layout resource is 0 because getView inflates each row itself.
		super(context, 0, numbers);
		this.presence = presence;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.phonebook_contact_row, parent, false);
			// The background is set only on a newly inflated row; a reused row already has it.
			view.setBackgroundResource(R.drawable.phonebook_list_background);
		}
		String number = getItem(position);
		((TextView) view.findViewById(R.id.tvName)).setText(number);
		// A number with no entry in the map passes null.
		ContactsCursorAdapter.showPresence((ImageView) view.findViewById(R.id.presence), presence.get(number));
		return view;
	}
}
