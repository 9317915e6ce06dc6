/*
 * A click listener for a member row's remove button. It tells the dialer, updates the fragment's
 * member list, and reloads the rows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Removes the member from the group and from the list. */
final class RemoveClickListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    private final String number;

    RemoveClickListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        // The dialer gets the group id and number first, then the local list changes.
        adapter.fragment.broadcastPairToDialer("removegroupmember", adapter.fragment.groupId, number);
        adapter.fragment.numbers.remove(number);
        // The restarted GroupMembersLoader queries the shortened numbers list.
        adapter.fragment.getLoaderManager().restartLoader(0, null, adapter.fragment);
    }
}
