/*
 * Asks the dialer, through the fragment's broadcastToDialer with the action startvideocall, to
 * start a video call to the member's number, then dismisses the fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Calls the member with video. */
final class VideoCallClickListener implements View.OnClickListener {

    final GroupMembersAdapter adapter;
    private final String number;

    VideoCallClickListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.broadcastToDialer("startvideocall", number);
        adapter.fragment.dismiss();
    }
}
