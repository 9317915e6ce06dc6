/*
 * Each chat item is written to the call log database before anything goes out, keyed by the
 * MESSAGE's Call-ID, and its delivery state is later updated under that same key from the
 * softswitch's answer, an upload or download result, or a missing file. Each file transfer runs on
 * a fresh thread, and every state change goes through delivered, which posts to the service's
 * handler so the change is handled on that handler's thread. Incoming MESSAGEs are answered 200
 * first, then stored, then announced with a MESSAGE_ACTION broadcast.
 */
package com.elvalio.itelmobiledialer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The service's chat part: messages and files to and from other users as SIP MESSAGE, files over
 * the softswitch's HTTP side, and groups, which the softswitch keeps. A group request goes to the
 * softswitch itself with X-Group-Action (create, add, remove, rename, leave) and X-Group; the
 * softswitch tells every member of a change with X-Group-Action "update". A group message carries
 * X-Group, a file message X-File (its download address).
 */
public final class Messaging {

    final DialerService service;

    Messaging(DialerService service) {
        this.service = service;
    }

    CallLogDatabase db() {
        return CallLogDatabase.getInstance(service);
    }

    /** {number or group id, text}: stored as sending; the answer sets its delivery state. */
    void send(String[] message, boolean group) {
        // The request is built first because its new Call-ID is the key that the stored row and
        // the later delivery answer share; storing before sending means the row exists before the
        // MESSAGE leaves.
        SipMessage request = SIPProvider.message(message[0], message[1]);
        if (group) {
            // Own group messages are stored with a null sender; received ones carry the member's
            // number from From.
            db().insertGroupMessage(message[0], null, message[1], 0, 0, request.header("Call-ID"));
        } else {
            db().insertMessage(message[0], message[1], 0, 0, request.header("Call-ID"));
        }
        SIPProvider.send(request);
    }

    /** {number, path}: uploads the file, then tells the number where to fetch it. */
    void sendFile(String[] message) {
        File file = new File(message[1]);
        SipMessage request = SIPProvider.message(message[0], file.getName());
        String callId = request.header("Call-ID");
        // The body is the path with a "[file]:" prefix, the same form receive uses; a path that is
        // not an existing regular file, such as a deleted photo, is stored straight away with
        // state 404 and no thread is started.
        db().insertMessage(message[0], "[file]:" + message[1], 0, file.isFile() ? 0 : 404, callId);
        if (!file.isFile()) {
            // The row already holds 404, but the failure still goes through delivered so it
            // follows the same handler path as every other state change.
            delivered(callId, 404);
            return;
        }
        // The store address is read now from the config filled by the last successful REGISTER
        // answer; it is empty if that answer had no fileTransferUrl.
        new Thread(new FileUploadRunnable(this, request, file, SIPProvider.getConfig().fileTransferUrl)).start();
    }

    /** The upload, on its own thread. */
    void upload(SipMessage request, File file, String store) {
        try {
            // The file name is URL-encoded and appended to the store address, so "my pic.jpg" is
            // sent as "my+pic.jpg"; the request body is the raw file bytes.
            HttpURLConnection post = (HttpURLConnection) new URL(store + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            post.setDoOutput(true);
            copy(new FileInputStream(file), post.getOutputStream());
            // Only 201 counts as stored; any other code becomes an IOException, so it takes the
            // same 404 path as a network failure.
            if (post.getResponseCode() != 201) {
                throw new IOException(post.getResponseMessage());
            }
            ByteArrayOutputStream url = new ByteArrayOutputStream();
            copy(post.getInputStream(), url);
            // The whole answer body is the download address; it goes into X-File on the same
            // MESSAGE built in sendFile, whose body is the bare file name, so the receiver gets
            // both.
            SIPProvider.send(request.header("X-File", url.toString("UTF-8")));
        } catch (IOException e) {
            delivered(request.header("Call-ID"), 404);
        }
    }

    void groupAction(String action, String groupId, String body) {
        SIPProvider.send(SIPProvider.message("", body).header("X-Group-Action", action).header("X-Group", groupId));
    }

    /** A MESSAGE from the softswitch: a group change, a file, a group message or a message. */
    void receive(SipMessage request) {
        // The softswitch is answered before any storing, so it gets its 200 even if a later step
        // throws.
        SIPProvider.reply(request, 200, "OK");
        String from = SipMessage.user(request.header("From"));
        String group = request.header("X-Group");
        String callId = request.header("Call-ID");
        Intent intent = new Intent(DialerService.MESSAGE_ACTION);
        // The order decides the kind: a group change wins over X-File and X-Group, and a file over
        // X-Group, so a MESSAGE with both X-File and X-Group is stored as a one-to-one file
        // message.
        if (request.header("X-Group-Action") != null) {
            Map<String, String> fields = new HashMap<String, String>();
            // The body is key=value lines split at the first '='; e.g.
            // "name=Team\nmembers=100;200\nadmin=true" gives name Team, members {"100","200"} and
            // admin on, a line without '=' maps to "", a repeated key keeps its last value, and a
            // missing or empty members gives no members.
            for (String line : request.body.split("\n")) {
                String[] pair = line.split("=", 2);
                fields.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            String members = fields.get("members");
            db().saveGroup(group, fields.get("name"), members == null || members.length() == 0 ? new String[0] : members.split(";"),
                    "true".equals(fields.get("admin")), "true".equals(fields.get("active")));
            intent.putExtra(DialerService.EXTRA_GROUP_CHANGED, group);
        } else if (request.header("X-File") != null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // Only the last part of the sender's path is used, so a body "/sdcard/a/b.jpg" is
            // saved as b.jpg in Downloads.
            String name = new File(request.body).getName();
            File file = new File(dir, name);
            // An existing file is never overwritten: the new name is the current time in
            // milliseconds, an underscore and the old name.
            if (file.exists()) {
                file = new File(dir, System.currentTimeMillis() + "_" + name);
            }
            // Stored before the download starts, with the path the file will have and state 1000;
            // download later sets 200 or 404 under the same Call-ID.
            db().insertMessage(from, "[file]:" + file.getAbsolutePath(), 1, 1000, callId);
            new Thread(new FileDownloadRunnable(this, request, file)).start();
        } else if (group != null) {
            db().insertGroupMessage(group, from, request.body, 1, 200, callId);
        } else {
            db().insertMessage(from, request.body, 1, 200, callId);
        }
        service.broadcast(intent);
        // Group changes never raise a notification; every other kind does when
        // AppUtils.inForeground is false.
        if (request.header("X-Group-Action") == null && !AppUtils.inForeground) {
            notifyMessage(from);
        }
    }

    /** A notification of a new message while no screen of the app is in front; the messages tab clears it. */
    private void notifyMessage(String from) {
        PendingIntent open = PendingIntent.getActivity(service, 0, new Intent(service, RootActivity.class),
                0);
        // Tapping opens RootActivity and auto-cancel removes the notification; it is posted under
        // the fixed id 1, so each new message replaces the earlier one instead of stacking.
        Notification notification = new NotificationCompat.Builder(service).setSmallIcon(R.drawable.icon)
                .setContentTitle(service.getString(R.string.new_message)).setContentText(from)
                .setContentIntent(open).setAutoCancel(true).build();
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    /** On its own thread: fetches the file the message names. */
    void download(SipMessage request, File file) {
        try {
            // Reads from the X-File address into the path the stored row already names; copy
            // closes both streams.
            copy(new URL(request.header("X-File")).openStream(), new FileOutputStream(file));
            delivered(request.header("Call-ID"), 200);
        } catch (IOException e) {
            // The partial file is removed so the stored path does not point at a half-written
            // file.
            file.delete();
            delivered(request.header("Call-ID"), 404);
        }
    }

    /** The answer to a MESSAGE of ours: a created group's id, or the message's delivery state. */
    void answered(SipMessage response) {
        if (response.header("X-Group-Action") == null) {
            // A plain MESSAGE answer becomes a delivery state: any status below 300, e.g. 202,
            // gives 200, and anything else, e.g. 486, gives 404.
            delivered(response.header("Call-ID"), response.status < 300 ? 200 : 404);
        } else if (response.status == 200 && response.header("X-Group-Action").equals("create")) {
            service.broadcast(new Intent(DialerService.MESSAGE_ACTION).putExtra(DialerService.EXTRA_GROUP_CREATED,
                    response.header("X-Group")));
        }
    }

    /** Stores and announces a delivery state, on the main thread. */
    void delivered(String callId, int status) {
        // Upload, download and the reader all report states through here, so the work moves off
        // their threads onto the handler's thread.
        service.handler.post(new DeliveryStatusRunnable(this, callId, status));
    }

    void deliveryChanged(String callId, int status) {
        // Updates the row with this Call-ID; the broadcast carries no extras, so it does not say
        // which message changed.
        db().setDeliveryStatus(callId, status);
        service.broadcast(new Intent(DialerService.MESSAGE_ACTION));
    }

    /** Copies a stream into another and closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time until read returns -1 at end of stream; both
            // streams are closed in finally even when a read or write fails.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
