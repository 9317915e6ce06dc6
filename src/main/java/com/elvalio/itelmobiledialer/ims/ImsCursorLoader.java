package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * The chat's messages, oldest first: the latest 50 for each page the chat has asked for
 * (currentMode), of its group, or else of its number. Reloads when the database changes. Tells the
 * chat in cursorPosition how many more rows it holds than the list showed.
 */
final class ImsCursorLoader extends AsyncTaskLoader<Cursor> {

    final SendMessageActivity activity;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    ImsCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadInBackground() {
        int rows = 50 * activity.currentMode;
        String groupId = SendMessageActivity.groupId;
        Cursor messages = groupId != null ? activity.contactManager.getGroupMessages(groupId, rows)
                : activity.contactManager.getMessages(SendMessageActivity.contactNumber, rows);
        messages.getCount();
        messages.registerContentObserver(observer);
        return messages;
    }

    @Override
    public final void deliverResult(Cursor data) {
        if (isReset()) {
            data.close();
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            activity.cursorPosition = data.getCount() - activity.messageAdapter.getCount();
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            old.close();
        }
    }

    @Override
    protected final void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onCanceled(Cursor data) {
        if (data != null) {
            data.close();
        }
    }

    @Override
    protected final void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
