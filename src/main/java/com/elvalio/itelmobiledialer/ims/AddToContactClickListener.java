/*
 * Built for each member row with that row's number. A tap passes the number to the owning
 * fragment's addToContacts, reached through the adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Saves the member as a contact. */
final class AddToContactClickListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    private final String number;

    AddToContactClickListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.addToContacts(number);
    }
}
