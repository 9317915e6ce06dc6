package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.util.ContactHelper;

/** A row per member of the dialog: the number, its contact name and its presence. */
final class GroupMembersLoader extends DatabaseLoader {

    final GroupMembersFragment fragment;

    GroupMembersLoader(GroupMembersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    final Cursor query(CallLogDatabase database) {
        Cursor presence = database.getMemberRows((String[]) fragment.numbers.toArray(new String[0]));
        MatrixCursor members = new MatrixCursor(presence.getColumnNames());
        while (presence.moveToNext()) {
            String name = ContactHelper.getContactName(getContext(), presence.getString(1));
            members.addRow(new Object[] { presence.getLong(0), presence.getString(1), name != null ? name : presence.getString(2),
                    presence.getInt(3), presence.getString(4) });
        }
        presence.close();
        return members;
    }
}
