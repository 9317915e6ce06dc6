/*
 * Fills a call log row's name and number text, taking the name from the adapter's per-number cache
 * or, on a miss, from ContactUtil.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class CallLogNameLoader implements Runnable {
	final CallLogAdapter owner;
	final String number;
	final CallLogItemHolder holder;
	
	CallLogNameLoader(CallLogAdapter callLogAdapter, String number, CallLogItemHolder viewHolder) {
		this.owner = callLogAdapter;
		this.number = number;
		this.holder = viewHolder;
	}

	@Override
	public final void run() {
		String name; 
		// The test is containsKey rather than a null check, so a cached null name counts as a hit.
		if(owner.nameCache.containsKey(number) == false) {
			name = ContactUtil.lookupName(owner.fragment.getActivity(), number);
			owner.nameCache.put(number, name);
		} else {
			name = (String) owner.nameCache.get(number);
		}
		
		// Without a name, the number moves to the name line and the number line shows the
		// "unknown" string.
		if(name == null || name.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(owner.fragment.getString(R.string.unknown));
		} else {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}
		
	}
}
