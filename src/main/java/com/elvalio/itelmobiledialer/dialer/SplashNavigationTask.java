/*
 * A Runnable the splash screen schedules to move to RootActivity. Calling finish after
 * startActivity removes the splash from the back stack.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * Opens the main screen and closes the splash.
 */
final class SplashNavigationTask implements Runnable {

    final SplashScreen activity;

    SplashNavigationTask(final SplashScreen activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, RootActivity.class));
        activity.finish();
    }
}
