/*
 * Routes a click on the send button to SendMessageActivity.sendMessage for the activity it was
 * built with; the clicked view is ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** The send button: sends what the input holds. */
final class SendClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.sendMessage(activity);
    }
}
