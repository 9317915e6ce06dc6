/*
 * Handles taps on a summary row by mode: check or dial.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a summary row: in edit mode it checks or unchecks the row, otherwise it dials the row's
 * number.
 */
final class SummaryItemClickListener implements View.OnClickListener {
	final SummaryItemAdapter owner;
	final SummaryItemHolder holder;

	SummaryItemClickListener(SummaryItemAdapter owner, SummaryItemHolder holder) {
		this.owner = owner;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		if(owner.fragment.editMode) {
			holder.checkBox.toggle();
		} else {
			// Dials the number the row shows now, read from the holder at tap time.
			SummaryFragment.dialNumber(owner.fragment, holder.number);
		}
	}
}
