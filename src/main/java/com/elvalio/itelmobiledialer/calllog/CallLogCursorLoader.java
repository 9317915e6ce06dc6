/*
 * Queries call rows on a loader thread and hands the cursor to the fragment. The row limit grows
 * with the fragment's loaderPass. The cursor watches the call log and forces a new load when it
 * changes.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Loads the newest calls, loaderPass pages of 50 rows; a fragment whose arguments hold "type" gets
 * only the calls of that type. Loads again when the call log changes.
 */
final class CallLogCursorLoader extends CursorLoader {
	final CallLogFragment fragment;
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogCursorLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Cursor loadInBackground() {
		// Pass 3 gives 150 rows.
		int limit = fragment.loaderPass * 50;
		Bundle args = fragment.getArguments();
		DatabaseHelper db = DatabaseHelper.getInstance(getContext());
		// Without arguments, calls of every type are loaded.
		Cursor cursor = args == null ? db.getCallLogs(limit) : db.getCallLogs(args.getInt("type"), limit);
		// Counting runs the query here, on the loader thread, rather than on first use on the main
		// thread.
		cursor.getCount();
		// Changes reported on the call-log Uri reach this cursor, and the registered observer then
		// forces a reload.
		cursor.setNotificationUri(getContext().getContentResolver(), DatabaseHelper.CALLLOG_URI);
		cursor.registerContentObserver(observer);
		return cursor;
	}

	@Override
	public final void deliverResult(Cursor cursor) {
		// The fragment reads the cursor and its row count when the load finishes.
		if(!isReset() && cursor != null) {
			fragment.cursor = cursor;
			fragment.pendingCount = cursor.getCount();
		}
		super.deliverResult(cursor);
	}
}
