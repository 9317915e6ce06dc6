/*
 * A Runnable that, when run, shows the stored text in the TextView with id info in the given
 * InviteFriendsActivity, so it can be posted to a Handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class InviteInfoUpdater implements Runnable {

    final InviteFriendsActivity activity;
    private final CharSequence text;

    InviteInfoUpdater(final InviteFriendsActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }
}
