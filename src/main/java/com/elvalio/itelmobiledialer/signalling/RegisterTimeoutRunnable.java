/*
 * Runs registerTimedOut for one REGISTER's Call-ID once its scheduled delay on the sender executor
 * has passed.
 */
package com.elvalio.itelmobiledialer.signalling;

final class RegisterTimeoutRunnable implements Runnable {

    final String callId;

    RegisterTimeoutRunnable(String callId) {
        this.callId = callId;
    }

    @Override
    public void run() {
        SIPProvider.registerTimedOut(callId);
    }
}
