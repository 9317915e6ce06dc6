/*
 * Runs SIPProvider.read on the socket it was given, so that reading can be handed to a thread as a
 * Runnable.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramSocket;

final class SipReaderRunnable implements Runnable {

    final DatagramSocket socket;

    SipReaderRunnable(DatagramSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        SIPProvider.read(socket);
    }
}
