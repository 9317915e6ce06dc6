/*
 * A runnable that writes the captured message into the chat's info view when posted to the UI
 * thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/** Shows the dialer's title line (the registration state) in the chat. */
final class PostTitleTask implements Runnable {

    final SendMessageActivity activity;
    private final String message;

    PostTitleTask(SendMessageActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(message);
    }
}
