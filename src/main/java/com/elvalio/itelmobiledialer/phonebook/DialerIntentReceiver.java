/*
 * On the broadcast the details fragment pops the back stack. The isAdded check skips a fragment
 * that is no longer attached to a manager.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A number is being called: the details page closes, back to the phonebook pages.
 */
final class DialerIntentReceiver extends BroadcastReceiver {

	private final ShowDetailsFragment fragment;

	DialerIntentReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.isAdded()) {
			fragment.getFragmentManager().popBackStack();
		}
	}
}
