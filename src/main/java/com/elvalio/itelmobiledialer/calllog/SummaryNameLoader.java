/*
 * Fills a summary row's name and number text from the adapter's per-number name cache, looking the
 * name up through ContactUtil on a miss.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class SummaryNameLoader implements Runnable {
	final SummaryItemAdapter owner;
	final String number;
	final SummaryItemHolder holder;

	SummaryNameLoader(SummaryItemAdapter summaryItemAdapter, String number, SummaryItemHolder viewHolder) {
		this.owner = summaryItemAdapter;
		this.number = number;
		this.holder = viewHolder;
	}

	@Override
	public final void run() {
		String name; 
		// A stored null counts as cached, so unknown numbers are looked up once.
		if(owner.nameCache.containsKey(number) == false) {
			name = ContactUtil.lookupName(owner.fragment.getActivity(), number);
			owner.nameCache.put(number, name);
		} else {
			name = (String) owner.nameCache.get(number);
		}
		
		// An empty or missing name shows the number on the name line and the "unknown" string
		// beneath it.
		if(name == null || name.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(owner.fragment.getString(R.string.unknown));
		} else {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}
	}

}
