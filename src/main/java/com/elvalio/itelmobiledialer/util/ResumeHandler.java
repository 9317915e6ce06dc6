/*
 * Marks a screen of the app as showing again, by calling AppUtils.appResumed.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * The details page's name for "a screen of the app is in front again".
 */
public final class ResumeHandler {

    private ResumeHandler() {
    }

    public static void handleResume() {
        AppUtils.appResumed();
    }
}
