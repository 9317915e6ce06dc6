/*
 * Rebuilds the subscribed numbers list on every message-action broadcast, whatever the intent
 * carries, including presence and registration news.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** News on the message action: the subscribed numbers show again. */
final class SubscribersChangeReceiver extends BroadcastReceiver {

	final SubscribedNumbersFragment fragment;

	SubscribersChangeReceiver(SubscribedNumbersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		fragment.showNumbers();
	}
}
