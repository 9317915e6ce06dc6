/*
 * Any broadcast this receiver gets finishes the details activity, whatever its action.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A number is being called: the details screen closes.
 */
final class DialpadReceiver extends BroadcastReceiver {

	private final ShowDetailsActivity activity;

	DialpadReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
