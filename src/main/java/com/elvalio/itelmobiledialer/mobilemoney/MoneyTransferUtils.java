/*
 * Every money-server request goes out through sendRequest, which frames it as one UTF-8 text line
 * so the server can split requests on newlines.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Writes requests to the money server: one line each, the request type, a space and its data.
 */
final class MoneyTransferUtils {

    private MoneyTransferUtils() {
    }

    /** Sends one request on the connection; false when it could not be written. */
    static boolean sendRequest(Socket connection, String requestType, String requestData) {
        try {
            OutputStream out = connection.getOutputStream();
            // Locks on the socket so two threads sending at once cannot mix the bytes of their
            // lines. The write and the flush both happen under the lock.
            synchronized (connection) {
                out.write((requestType + " " + requestData + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            // Any write failure comes back as false, and the socket is left as it is.
            return false;
        }
    }
}
