/*
 * Runs one second of the answered call by calling CallManager.secondPassed, which posts this
 * runnable again.
 */
package com.elvalio.itelmobiledialer.service;

final class CallTickRunnable implements Runnable {

    final CallManager calls;

    CallTickRunnable(CallManager calls) {
        this.calls = calls;
    }

    @Override
    public void run() {
        calls.secondPassed();
    }
}
