/*
 * Delegates to the static togglePanel and passes the tapped view; EmoticonClickListener calls the
 * same method with its own button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the attachment options below the input. */
final class FileButtonClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    FileButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePanel(activity, view);
    }
}
