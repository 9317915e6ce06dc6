/*
 * A one-shot timer on the signup screen's flags. When it runs out it reads signingUp and
 * smsListening on the activity. If the signup is still waiting, it clears signingUp and shows a
 * toast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * Waits 30 s for the softswitch to say it sent the PIN by SMS; without that word the signup ends.
 */
final class SmsAckTimer extends CountDownTimer {

    final SignupActivity activity;

    SmsAckTimer(final SignupActivity activity) {
        // With the tick interval equal to the whole 30000 ms span, the timer amounts to one
        // delayed call to onFinish.
        super(30000L, 30000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        // Acts only while a signup is still running and smsListening is still false; either flag
        // otherwise leaves the screen as it is.
        if (activity.signingUp && !activity.smsListening) {
            activity.signingUp = false;
            Toast.makeText(activity, R.string.no_answer_from_server, Toast.LENGTH_LONG).show();
        }
    }
}
