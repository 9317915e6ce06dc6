/*
 * Lets an upload start on its own thread: it holds the outgoing MESSAGE, the local file and the
 * store address read when the thread was made, and run hands all three to Messaging.upload.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.File;

final class FileUploadRunnable implements Runnable {

    final Messaging messaging;
    final SipMessage request;
    final File file;
    final String store;

    FileUploadRunnable(Messaging messaging, SipMessage request, File file, String store) {
        this.messaging = messaging;
        this.request = request;
        this.file = file;
        this.store = store;
    }

    @Override
    public void run() {
        messaging.upload(request, file, store);
    }
}
