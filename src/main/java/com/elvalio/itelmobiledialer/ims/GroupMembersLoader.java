package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.util.ContactHelper;

/** A row per member of the dialog: the number, its contact name and its presence. */
final class GroupMembersLoader extends AsyncTaskLoader<Cursor> {

    final GroupMembersFragment fragment;
    private Cursor rows;

    GroupMembersLoader(GroupMembersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor presence = fragment.dbHelper.getMemberRows((String[]) fragment.numbers.toArray(new String[0]));
        MatrixCursor members = new MatrixCursor(presence.getColumnNames());
        while (presence.moveToNext()) {
            String name = ContactHelper.getContactName(getContext(), presence.getString(1));
            members.addRow(new Object[] { presence.getLong(0), presence.getString(1), name != null ? name : presence.getString(2),
                    presence.getInt(3), presence.getString(4) });
        }
        presence.close();
        return members;
    }

    @Override
    public final void deliverResult(Cursor data) {
        Cursor old = rows;
        rows = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            old.close();
        }
    }

    @Override
    protected final void onStartLoading() {
        if (rows != null) {
            deliverResult(rows);
        } else {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        onStopLoading();
        if (rows != null) {
            rows.close();
            rows = null;
        }
    }
}
