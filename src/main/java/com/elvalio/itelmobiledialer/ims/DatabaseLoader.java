/*
 * Subclasses supply only query, and the loader runs it on a background thread. It keeps the newest
 * cursor in the cursor field and closes every cursor it replaces or discards. The observer ties
 * each cursor to MESSAGES_URI, so a change there triggers a reload.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * Loads a cursor of the message database off the main thread and loads it again whenever the
 * database changes, as a CursorLoader does for a content provider.
 */
abstract class DatabaseLoader extends AsyncTaskLoader<Cursor> {

    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    Cursor cursor;

    DatabaseLoader(Context context) {
        super(context);
    }

    abstract Cursor query(CallLogDatabase database);

    @Override
    public Cursor loadInBackground() {
        Cursor result = query(CallLogDatabase.getInstance(getContext()));
        // getCount fills the cursor window here on the worker thread, rather than later on the
        // main thread.
        result.getCount();
        result.setNotificationUri(getContext().getContentResolver(), CallLogDatabase.MESSAGES_URI);
        result.registerContentObserver(observer);
        return result;
    }

    @Override
    public void deliverResult(Cursor result) {
        // After a reset nothing takes the cursor, so it is closed at once.
        if (isReset()) {
            result.close();
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        // The old cursor is closed only after the new one is delivered, so the receiver is never
        // left holding a closed cursor. When onStartLoading delivers the same cursor again, it
        // stays open.
        if (old != null && old != result) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // A reload runs when the observer flagged a change while the loader was stopped, or when
        // nothing is cached yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor result) {
        if (result != null) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
