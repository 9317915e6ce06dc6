/*
 * A 20-second countdown that ticks every 2 seconds while a sign-up waits for PIN verification,
 * reading and changing flags and timers on the owning SignupActivity. While signingUp holds, each
 * tick asks the message sender service for pin verification. Once signingUp is cleared, the next
 * tick cancels pinTimer and, if not verified, reports an invalid password and stops the SMS
 * listener and retry timer. Reaching the end unverified does the same reporting.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class PinCountDownTimer extends CountDownTimer {

    final SmsPinRunnable owner;

    PinCountDownTimer(SmsPinRunnable runnable) {
        // 20000 ms total at a 2000 ms interval gives about ten ticks.
        super(20000L, 2000L);
        this.owner = runnable;
    }

    @Override
    public final void onTick(long millisUntilFinished) {

        if (!owner.activity.signingUp) {

            owner.activity.pinTimer.cancel();
            if (!owner.activity.verified) {
                Toast.makeText(owner.activity,
                               R.string.invalid_password,
                               Toast.LENGTH_LONG).show();
                SignupActivity.stopSmsListener(owner.activity);
                SignupActivity.cancelPinRetryTimer(owner.activity);
                owner.activity.verified = false;
            }

        } else {
            SignupActivity.notifyMessageSenderService(owner.activity, "requesttype",
                                                      "pinverification");
            Log.d("Signup", "Sending intent mesage to Service for pinverification");
        }
    }

    /**
     * Runs only if the timer was not cancelled first, so a success that set verified leaves this
     * silent.
     */
    @Override
    public final void onFinish() {

        if (!owner.activity.verified) {
            Toast.makeText(owner.activity,
                           R.string.invalid_password,
                           Toast.LENGTH_LONG).show();

            SignupActivity.stopSmsListener(owner.activity);
            SignupActivity.cancelPinRetryTimer(owner.activity);
            owner.activity.verified = false;
        }
    }
}
