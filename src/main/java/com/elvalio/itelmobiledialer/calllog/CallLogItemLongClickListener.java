/*
 * Serves both the call-log and the summary adapters, each handing over its fragment's list.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.ListView;

/**
 * A long press on a row opens the list's context menu for that row, so the menu knows its id.
 */
final class CallLogItemLongClickListener implements View.OnLongClickListener {
	final ListView listView;

	CallLogItemLongClickListener(CallLogAdapter owner) {
		this.listView = owner.fragment.listView;
	}

	CallLogItemLongClickListener(SummaryItemAdapter owner) {
		this.listView = owner.fragment.listView;
	}

	@Override
	public final boolean onLongClick(View v) {
		// The list fills the menu info with this child's position and id, and the result says
		// whether a menu was shown.
		return listView.showContextMenuForChild(v);
	}
}
