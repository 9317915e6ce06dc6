/*
 * Runnable that SplashBroadcastReceiver posts two seconds after a no-answer reply; all it does is
 * call broadcastRestart.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Asks the dialer service to start the SIP provider again after the softswitch did not answer.
 */
final class SplashRetryTask implements Runnable {

    final SplashScreen activity;

    SplashRetryTask(final SplashScreen activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.broadcastRestart();
    }
}
