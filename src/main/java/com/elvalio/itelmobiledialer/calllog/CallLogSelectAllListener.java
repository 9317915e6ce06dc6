/*
 * Selects or clears every loaded call row from the select-all box.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;

/**
 * Select all checks every loaded row; unchecking it unchecks them all.
 */
final class CallLogSelectAllListener implements View.OnClickListener {
	final CallLogFragment fragment;

	CallLogSelectAllListener(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Cursor cursor = fragment.cursor;
		// Cleared first, so an unchecked box leaves nothing selected.
		fragment.selectedIds.clear();
		if(fragment.selectAllBox.isChecked() && cursor != null) {
			// Only rows already loaded are selected, e.g. 100 after two pages. The cursor is left
			// past its last row.
			for(boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
				fragment.selectedIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
			}
		}
		// Rebinding sets each visible box from the new selection.
		fragment.adapter.notifyDataSetChanged();
	}
}
