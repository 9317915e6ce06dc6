/*
 * Holds a message's call id and delivery status until run, then passes both to
 * Messaging.deliveryChanged on the thread that runs it.
 */
package com.elvalio.itelmobiledialer.service;

final class DeliveryStatusRunnable implements Runnable {

    final Messaging messaging;
    final String callId;
    final int status;

    DeliveryStatusRunnable(Messaging messaging, String callId, int status) {
        this.messaging = messaging;
        this.callId = callId;
        this.status = status;
    }

    @Override
    public void run() {
        messaging.deliveryChanged(callId, status);
    }
}
