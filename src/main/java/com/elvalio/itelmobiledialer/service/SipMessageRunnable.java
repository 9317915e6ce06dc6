/*
 * Routes by isRequest: a message with a method goes to handleRequest, a status answer to
 * handleResponse, and the message object is passed on as it is.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

/** Hands a request or an answer from the softswitch to the service on the main thread. */
final class SipMessageRunnable implements Runnable {

    final DialerService service;
    final SipMessage message;

    SipMessageRunnable(DialerService service, SipMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        if (message.isRequest()) {
            service.handleRequest(message);
        } else {
            service.handleResponse(message);
        }
    }
}
