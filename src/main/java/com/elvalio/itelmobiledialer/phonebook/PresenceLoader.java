/*
 * Registers its receiver in the constructor and drops it on reset, so a reset loader stops
 * reloading on broadcasts. The presence cursor is read on the loader's worker thread. When a
 * result is delivered, the contacts adapter is told its data changed, so the rows are bound again
 * against the new presence.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * The presence rows (_id, number, presencestate, presencenote). It loads again whenever the
 * dialer reports news on the message action, and has the contact rows bound again with the
 * result.
 */
final class PresenceLoader extends CursorLoader {

	private final ContactsFragment fragment;

	private final BroadcastReceiver changeReceiver = new PresenceChangeReceiver(this);

	PresenceLoader(ContactsFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
		LocalBroadcastManager.getInstance(context).registerReceiver(changeReceiver,
				new IntentFilter(DialerService.MESSAGE_ACTION));
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = CallLogDatabase.getInstance(getContext()).getPresence();
		// Counting makes the query run here, on the background thread, rather than on first use on
		// the main thread.
		cursor.getCount();
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		super.deliverResult(cursor);
		// Only a started loader's result is passed on, and the adapter may not exist yet when the
		// first result arrives.
		if (isStarted() && fragment.adapter != null) {
			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeReceiver);
	}
}
