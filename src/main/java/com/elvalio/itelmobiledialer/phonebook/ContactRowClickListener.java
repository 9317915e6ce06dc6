/*
 * Each row gets its own listener holding the row's name, id and position, plus the page number 1
 * or 2 chosen by which adapter built it. A tap checks the row in the two-pane layout, reports the
 * page to the pager so the other page's selection is cleared, then asks the host for details.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * A tap on a contact row of the contacts page (page 1) or the favourites page (page 2): checks
 * the row where a details pane shows beside the list, has the other page's selection cleared and
 * shows the contact's details.
 */
final class ContactRowClickListener implements View.OnClickListener {

	private final Fragment fragment;
	private final ListView list;
	private final OnContactSelectedListener selectedListener;
	private final OnContactClickedListener clickedListener;
	private final int page;
	private final String name;
	private final long contactId;
	private final int position;

	/**
	 * Favourites rows report page 2 and check rows in the favourites list.
	 */
	ContactRowClickListener(FavoritesAdapter adapter, String name, long contactId, int position) {
		this(adapter.fragment, adapter.fragment.favoritesList, adapter.fragment.selectedListener,
				adapter.fragment.clickedListener, 2, name, contactId, position);
	}

	/**
	 * Contact rows report page 1 and check rows in the contacts list.
	 */
	ContactRowClickListener(ContactsCursorAdapter adapter, String name, long contactId, int position) {
		this(adapter.fragment, adapter.fragment.contactsList, adapter.fragment.selectedListener,
				adapter.fragment.clickedListener, 1, name, contactId, position);
	}

	private ContactRowClickListener(Fragment fragment, ListView list, OnContactSelectedListener selectedListener,
			OnContactClickedListener clickedListener, int page, String name, long contactId, int position) {
		this.fragment = fragment;
		this.list = list;
		this.selectedListener = selectedListener;
		this.clickedListener = clickedListener;
		this.page = page;
		this.name = name;
		this.contactId = contactId;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// showdetails_fragment exists only in the two-pane layout; on a single pane the row is not
		// checked.
		if (fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			list.setItemChecked(position, true);
		}
		// Clears the other page's selection before the details change.
		clickedListener.onTabRequested(page);
		// The keys name and _id are the ones OnContactSelectedListener reads.
		Bundle details = new Bundle();
		details.putString("name", name);
		details.putLong("_id", contactId);
		selectedListener.showDetails(details);
	}
}
