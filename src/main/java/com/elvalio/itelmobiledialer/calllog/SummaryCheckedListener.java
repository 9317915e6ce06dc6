/*
 * Updates the summary fragment's selected ids when a summary row's box changes.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CompoundButton;

/**
 * Keeps the fragment's selected ids (as Long) in step with a summary row's box.
 */
final class SummaryCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SummaryItemAdapter owner;
	final SummaryItemHolder holder;

	SummaryCheckedListener(SummaryItemAdapter owner, SummaryItemHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// The holder's id is the one last bound, so a reused row selects the call it shows now.
		Long id = Long.valueOf(holder.id);
		// The remove comes before the add, so checking twice still leaves one entry.
		owner.fragment.selectedIds.remove(id);
		if(checked) {
			owner.fragment.selectedIds.add(id);
		}
	}
}
