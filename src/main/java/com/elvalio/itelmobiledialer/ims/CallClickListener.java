/*
 * Built for each member row. A tap sends a startcall request with the row's number through the
 * fragment's broadcastToDialer, then dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Calls the member. */
final class CallClickListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    private final String number;

    CallClickListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.broadcastToDialer("startcall", number);
        adapter.fragment.dismiss();
    }
}
