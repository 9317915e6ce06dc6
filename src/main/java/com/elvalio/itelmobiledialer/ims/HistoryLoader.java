/*
 * A database loader that fetches the messages page's conversations, growing by one page of 50 rows
 * on each new loader. On delivery it stores the cursor and its row count in the fragment, and that
 * count sets the next loader's limit.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * The conversations of the messages page, one page of 50 more than the fragment shows, matching
 * its search text; hands the fragment the cursor and its row count.
 */
final class HistoryLoader extends DatabaseLoader {

    final ImsHistoryFragment fragment;
    private final String query;
    private final int limit;

    HistoryLoader(ImsHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        // Search text and limit are fixed at construction. A changed search or a bigger page needs
        // a new loader, through restartLoader.
        query = fragment.query;
        // Example: with latestCount 120 the query asks for 170 rows. The first load, with
        // latestCount 0, asks for 50.
        limit = fragment.latestCount + 50;
    }

    @Override
    Cursor query(CallLogDatabase database) {
        return database.getHistory(query, limit);
    }

    @Override
    public void deliverResult(Cursor result) {
        // A reset loader no longer updates the fragment, but the cursor still goes to the base
        // class.
        if (!isReset()) {
            fragment.cursor = result;
            fragment.latestCount = result.getCount();
        }
        super.deliverResult(result);
    }
}
