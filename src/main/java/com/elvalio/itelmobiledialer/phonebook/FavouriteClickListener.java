/*
 * The same toggle for the activity: it reads the star with ContactHelper.isFavourite, writes the
 * opposite and refreshes the button.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

/**
 * The star on ShowDetailsActivity: stars or unstars the contact.
 */
final class FavouriteClickListener implements View.OnClickListener {

	private final ShowDetailsActivity activity;

	FavouriteClickListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		boolean favourite = ContactHelper.isFavourite(activity, activity.contactId + "");
		ContactHelper.setFavourite(activity, activity.contactId, !favourite);
		activity.updateFavouriteButton();
	}
}
