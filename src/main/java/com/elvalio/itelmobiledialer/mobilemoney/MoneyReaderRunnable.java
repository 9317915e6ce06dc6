/*
 * Runs MoneyTransferState.read on the socket it was given, on the money-reader thread that connect
 * starts, until that socket's input ends.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.net.Socket;

final class MoneyReaderRunnable implements Runnable {

    final MoneyTransferState state;
    final Socket socket;

    MoneyReaderRunnable(MoneyTransferState state, Socket socket) {
        this.state = state;
        this.socket = socket;
    }

    @Override
    public void run() {
        state.read(socket);
    }
}
