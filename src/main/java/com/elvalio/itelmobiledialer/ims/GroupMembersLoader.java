/*
 * A database loader that turns the fragment's current list of member numbers into the member rows
 * for the members dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/** A row per member of the dialog: the number, its contact name and its presence. */
final class GroupMembersLoader extends DatabaseLoader {

    final GroupMembersFragment fragment;

    GroupMembersLoader(GroupMembersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    final Cursor query(CallLogDatabase database) {
        // Reads fragment.numbers when the query runs, not when the loader is built.
        // RemoveClickListener shortens that list and restarts the loader, so the next query leaves
        // the removed member out.
        return database.getMemberRows((String[]) fragment.numbers.toArray(new String[0]));
    }
}
