/*
 * Handles taps on a call-log row by mode: check or dial.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row: in edit mode it checks or unchecks the row, otherwise it dials the row's number.
 */
final class CallLogItemClickListener implements View.OnClickListener {
	final CallLogAdapter owner;
	/**
	 * Fixed when the listener is made, so it dials the number the listener was built with.
	 */
	final String number;
	final CallLogItemHolder holder;

	CallLogItemClickListener(CallLogAdapter owner, String number, CallLogItemHolder holder) {
		this.owner = owner;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		if(owner.fragment.editMode) {
			// Toggling fires the row's checked listener, which updates the selected ids.
			holder.checkBox.toggle();
		} else {
			CallLogFragment.dialNumber(owner.fragment, number);
		}
	}
}
