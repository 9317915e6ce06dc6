/*
 * On start it registers for message-action broadcasts, shows the stored list at once, then asks
 * the dialer for a fresh one. DialerService answers by storing the new list and broadcasting, and
 * SubscribersChangeReceiver then calls showNumbers again. Each showNumbers reads the presence
 * table into a map keyed by number and puts a new adapter on the list. The receiver is registered
 * only between onStart and onStop.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.ContactStore;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.HashMap;

/**
 * The numbers the softswitch reports as its subscribers, each with its presence. The page asks
 * the dialer for the list when it starts and shows it again on each message-action broadcast.
 */
public final class SubscribedNumbersFragment extends Fragment {

	private ListView numbersList;

	private final BroadcastReceiver changeReceiver = new SubscribersChangeReceiver(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.phonebook_subscribed_numbers, container, false);
		numbersList = (ListView) rootView.findViewById(R.id.subscribed_numbers);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered before the request goes out, so the broadcast that answers it
		// has a listener.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.registerReceiver(changeReceiver, new IntentFilter(DialerService.MESSAGE_ACTION));
		showNumbers();
		// The extra's value is never read; DialerService looks only for the key.
		manager.sendBroadcast(new Intent(DialerService.GUI_ACTION).putExtra("getsubscribers", ""));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
		super.onStop();
	}

	void showNumbers() {
		// A number that appears twice in the table keeps its last row.
		HashMap<String, PresenceInfo> presence = new HashMap<String, PresenceInfo>();
		Cursor cursor = CallLogDatabase.getInstance(getActivity()).getPresence();
		while (cursor.moveToNext()) {
			PresenceInfo info = new PresenceInfo();
			info.number = cursor.getString(cursor.getColumnIndex("number"));
			info.presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
			presence.put(info.number, info);
		}
		// Closing is done here because the rows are already copied into the map.
		cursor.close();
		numbersList.setAdapter(new SubscribedNumbersAdapter(getActivity(),
				ContactStore.getInstance(getActivity()).getSubscribers(), presence));
	}
}
