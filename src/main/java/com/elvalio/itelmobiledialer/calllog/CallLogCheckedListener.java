/*
 * Updates the fragment's selected ids when a call-log row's box changes, whether the change comes
 * from a tap, a toggle or a rebind.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the fragment's selected ids (as Long) in step with a row's box. The row is found from the
 * box, whose row view holds the CallLogItemHolder, so the id is the one the row shows now.
 */
final class CallLogCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallLogAdapter owner;

	CallLogCheckedListener(CallLogAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		View row = button;
		// Climbs the parent chain from the box to the first view whose tag is a holder, so the
		// listener works wherever the box sits in the row.
		while(!(row.getTag() instanceof CallLogItemHolder)) {
			row = (View) row.getParent();
		}
		// The id is read from the holder at change time, so a reused row reports the call it shows
		// now.
		Long id = Long.valueOf(((CallLogItemHolder) row.getTag()).id);
		// The remove comes before the add, so checking twice still leaves one entry.
		owner.fragment.selectedIds.remove(id);
		if(checked) {
			owner.fragment.selectedIds.add(id);
		}
	}
}
