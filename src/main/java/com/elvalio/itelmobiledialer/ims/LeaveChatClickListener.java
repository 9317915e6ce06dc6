/*
 * A click listener for the leave button that tells the dialer to leave the current group, then
 * closes the chat.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Leaves this group and closes the chat. */
final class LeaveChatClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Sent before finish, while the static groupId still names this chat's group.
        SendMessageActivity.sendGuiExtra(activity, "leavegroup", SendMessageActivity.groupId);
        activity.finish();
    }
}
