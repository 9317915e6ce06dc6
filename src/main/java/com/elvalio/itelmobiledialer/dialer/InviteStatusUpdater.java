/*
 * A Runnable that, when run, sets the stored drawable resource as the background of the ImageView
 * with id registration_status in the given InviteFriendsActivity, so it can be posted to a
 * Handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class InviteStatusUpdater implements Runnable {

    final InviteFriendsActivity activity;
    private final int resource;

    InviteStatusUpdater(final InviteFriendsActivity activity, int resource) {
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(resource);
    }
}
