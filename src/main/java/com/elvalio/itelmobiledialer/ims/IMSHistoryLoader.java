/*
 * A database loader for the group messages page that fetches a page of 50 rows more than
 * totalCount each time. On delivery it writes the cursor and the new count back to the fragment
 * for the next loader.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * The group conversations of the group messages page, one page of 50 more than the fragment
 * shows, matching its search text; hands the fragment the cursor and its row count.
 */
final class IMSHistoryLoader extends DatabaseLoader {

    final IMSHistoryFragment fragment;
    private final String query;
    private final int limit;

    IMSHistoryLoader(IMSHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        // Captured here, so later changes to the fragment's query or count only take effect
        // through a new loader.
        query = fragment.query;
        // Example: totalCount 0 asks for 50 rows, and totalCount 80 asks for 130.
        limit = fragment.totalCount + 50;
    }

    @Override
    Cursor query(CallLogDatabase database) {
        return database.getGroupHistory(query, limit);
    }

    @Override
    public void deliverResult(Cursor result) {
        // After a reset the fragment's fields are left alone, though the base class still receives
        // the result.
        if (!isReset()) {
            fragment.cursor = result;
            fragment.totalCount = result.getCount();
        }
        super.deliverResult(result);
    }
}
