/*
 * Forwards a click to SendMessageActivity.togglePanel together with the clicked view, so the
 * activity decides which panel to show or hide.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Shows or hides the voice recorder below the input. */
final class SoundClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    SoundClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePanel(activity, view);
    }
}
