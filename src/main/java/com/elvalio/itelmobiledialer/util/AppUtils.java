/*
 * Keeps one flag for the whole process that says whether a screen of the app is showing. The many
 * leave and resume entry points, named as different callers know them, all pass to appLeft or
 * appResumed, and those only set the flag.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Whether a screen of the app is in front: the screens report when the user leaves and returns.
 */
public final class AppUtils {

    /**
     * Volatile, so that a value written on the main thread is seen by other threads that read it
     * without a lock.
     */
    public static volatile boolean inForeground;

    private AppUtils() {
    }

    public static void appLeft() {
        inForeground = false;
    }

    public static void appResumed() {
        inForeground = true;
    }

    public static void onUserLeaveHint() {
        appLeft();
    }

    public static void onUserLeaving() {
        appLeft();
    }

    public static void activityLeft() {
        appLeft();
    }

    public static void onActivityResumed() {
        appResumed();
    }

    public static void activityResumed() {
        appResumed();
    }

    public static void onCallScreenResumed() {
        appResumed();
    }
}
