package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Runnable that sets the rate screen's registration status background. It must run on the UI
 * thread.
 */
final class RateStatusUpdater implements Runnable {

    final RateActivity activity;
    private final int resource;

    RateStatusUpdater(final RateActivity activity, int resource) {
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(resource);
    }
}
