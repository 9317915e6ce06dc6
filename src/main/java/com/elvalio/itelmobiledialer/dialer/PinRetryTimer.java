/*
 * One-shot CountDownTimer that SignupActivity.startSmsListener starts; on finishing it sends
 * requesttype=pinretry to the dialer service.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;

/**
 * Waits 30 s for the PIN's SMS; at the end asks the service for the PIN again.
 */
final class PinRetryTimer extends CountDownTimer {

    final SignupActivity activity;

    PinRetryTimer(final SignupActivity activity) {
        // The total and the interval are both 30000 ms, so onFinish fires once, 30 s after
        // start(), with no useful ticks before it.
        super(30000L, 30000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        SignupActivity.notifyMessageSenderService(activity, "requesttype", "pinretry");
    }
}
