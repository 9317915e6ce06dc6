/*
 * Cancels every notification the app has posted, through one NotificationManager per process.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears the app's notifications of new messages once the user looks at the messages.
 */
public class NotificationClearer {

    private static NotificationClearer instance;
    private final NotificationManager manager;

    private NotificationClearer(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationClearer getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds on to the activity that
            // first asked for it.
            instance = new NotificationClearer(context.getApplicationContext());
        }
        return instance;
    }

    public void clearNotifications() {
        // cancelAll removes all of this app's notifications, not just the message ones.
        manager.cancelAll();
    }
}
