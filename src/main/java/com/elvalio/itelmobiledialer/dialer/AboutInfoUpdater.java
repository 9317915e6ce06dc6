/*
 * A Runnable that, when run, shows the stored text in the TextView with id info in the given
 * AboutActivity, so it can be posted to a Handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class AboutInfoUpdater implements Runnable {

    final AboutActivity activity;
    private final CharSequence text;

    AboutInfoUpdater(final AboutActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }
}
