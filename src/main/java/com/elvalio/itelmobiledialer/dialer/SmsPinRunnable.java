/*
 * Runs once the PIN is stored. It replaces the activity's pinTimer with a fresh PinCountDownTimer
 * built on this runnable and starts it.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * The PIN is in the preferences: starts the timer that asks the service to verify it.
 */
final class SmsPinRunnable implements Runnable {

    final SignupActivity activity;

    SmsPinRunnable(final SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Cancelling the earlier timer first keeps a single verification countdown running.
        if (activity.pinTimer != null) {
            activity.pinTimer.cancel();
        }
        activity.pinTimer = new PinCountDownTimer(this);
        activity.pinTimer.start();
    }
}
