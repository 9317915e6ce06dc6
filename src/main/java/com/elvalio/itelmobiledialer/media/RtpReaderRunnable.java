/*
 * Runs PacketStats.read on the socket it was given, on the reader thread that open starts, until
 * that socket is closed.
 */
package com.elvalio.itelmobiledialer.media;

import java.net.DatagramSocket;

final class RtpReaderRunnable implements Runnable {

    final DatagramSocket socket;

    RtpReaderRunnable(DatagramSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        PacketStats.read(socket);
    }
}
