/*
 * Delegates to the static togglePanel and passes the tapped view; FileButtonClickListener calls
 * the same method with its own button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the emoticon pad below the input. */
final class EmoticonClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    EmoticonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePanel(activity, view);
    }
}
