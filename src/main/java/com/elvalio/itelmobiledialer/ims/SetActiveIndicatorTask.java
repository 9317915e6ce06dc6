/*
 * Sets the background of the activity's registration_status image to a given drawable resource
 * when run; being a Runnable, it can be posted to the main thread, where views must be changed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/** Shows whether the dialer is registered (active or inactive). */
final class SetActiveIndicatorTask implements Runnable {

    final SendMessageActivity activity;
    private final int resource;

    SetActiveIndicatorTask(SendMessageActivity activity, int resource) {
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(resource);
    }
}
