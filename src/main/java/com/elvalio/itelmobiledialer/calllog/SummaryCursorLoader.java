/*
 * Queries summary rows on a loader thread and hands the cursor to the fragment. The row limit
 * grows with loaderPass, and a change to the call log forces a new load.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Loads one row a number, most recently called first, loaderPass pages of 50 rows. Loads again
 * when the call log changes.
 */
final class SummaryCursorLoader extends CursorLoader {
	final SummaryFragment fragment;
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	SummaryCursorLoader(SummaryFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Cursor loadInBackground() {
		// Pass 2 gives a limit of 100 rows.
		Cursor cursor = DatabaseHelper.getInstance(getContext()).getSummaries(fragment.loaderPass * 50);
		// Counting runs the query here, on the loader thread.
		cursor.getCount();
		// Changes reported on the call-log Uri trigger the registered observer, which reloads.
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
