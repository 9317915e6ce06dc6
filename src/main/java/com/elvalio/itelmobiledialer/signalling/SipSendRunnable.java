/*
 * Holds one socket and one SipMessage, so that a later SIPProvider.send of that message can run on
 * another thread as a Runnable.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramSocket;

final class SipSendRunnable implements Runnable {

    final DatagramSocket socket;
    final SipMessage message;

    SipSendRunnable(DatagramSocket socket, SipMessage message) {
        this.socket = socket;
        this.message = message;
    }

    @Override
    public void run() {
        SIPProvider.send(socket, message);
    }
}
