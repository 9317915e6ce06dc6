/*
 * A click listener that asks the activity to toggle its chat options.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** The menu button: shows or hides the chat options. */
final class MenuClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    MenuClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptions();
    }
}
