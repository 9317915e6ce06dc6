/*
 * Toggles the star by reading the current state through ContactUtils, writing the opposite through
 * ContactHelper, then redrawing the icon. contactId is turned into a string for the lookup.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The star on ShowDetailsFragment: stars or unstars the contact.
 */
final class FavoriteClickListener implements View.OnClickListener {

	private final ShowDetailsFragment fragment;

	FavoriteClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		boolean favourite = ContactUtils.isFavorite(fragment.getActivity(), fragment.contactId + "");
		ContactHelper.setFavourite(fragment.getActivity(), fragment.contactId, !favourite);
		fragment.updateFavIcon();
	}
}
