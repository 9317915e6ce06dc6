/*
 * Lets a download start on its own thread: it holds the MESSAGE that names the file and the target
 * path, and run hands both to Messaging.download.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.File;

final class FileDownloadRunnable implements Runnable {

    final Messaging messaging;
    final SipMessage request;
    final File file;

    FileDownloadRunnable(Messaging messaging, SipMessage request, File file) {
        this.messaging = messaging;
        this.request = request;
        this.file = file;
    }

    @Override
    public void run() {
        messaging.download(request, file);
    }
}
