/*
 * Everything is static, so there is one agent per process: start must run before any send, since
 * send drops messages while no socket is open, and stop closes the socket, which ends the reader
 * thread. Outgoing messages queue on a single-thread executor and leave in call order; incoming
 * datagrams are parsed on the reader thread, where REGISTER answers are matched against the
 * pending Call-ID and everything else goes to the listener. The current call is the INVITE kept in
 * callInvite, and answer, refuse, ack, cancel, bye and info all take their headers from it.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SIP user agent: one UDP socket to the softswitch, registration, and the requests the
 * dialer sends. Answers and requests from the softswitch go to the listener on the reader thread.
 */
public class SIPProvider {

    /** What the dialer service hears from the softswitch. */
    public interface Listener {
        /** A REGISTER was answered (status 200 is success) or got no answer (status 408). */
        void onRegistration(int status, String reason);

        void onRequest(SipMessage request);

        void onResponse(SipMessage response);
    }

    /** The operator's settings, sent by the softswitch with the REGISTER answer. */
    public static class Config {
        public boolean VOIP;
        public boolean IM;
        public boolean VIDEO;
        public boolean FILE_TRANSFER;
        public String profilePictureBaseUrl = "";
        /** Where chat files are uploaded (POST NAME answers the download URL). */
        public String fileTransferUrl = "";
    }

    /**
     * Written from the reader and timeout threads and read elsewhere, hence volatile; it is true
     * only after a 200 REGISTER answer and is cleared by stop, a timeout or a failed answer.
     */
    public static volatile boolean registered;
    public static volatile CallState callState = CallState.READY;
    public static volatile boolean freeCallEnabled;
    private static final Config config = new Config();

    /**
     * Read from the preferences on each register and used in From by newRequest; empty until the
     * first register.
     */
    static String username = "";
    static String password = "";
    static String opCode = "";
    private static String host;
    private static InetSocketAddress server;
    private static DatagramSocket socket;
    private static Listener listener;
    private static long timeoutMillis;
    /**
     * Shared CSeq counter: newRequest, bye and info each take the next value, while ack and cancel
     * reuse the INVITE's number.
     */
    private static int cseq;
    private static String registerCallId;
    /**
     * One thread sends every datagram and also runs the REGISTER timeouts, so datagrams go out in
     * the order send was called.
     */
    private static final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();
    /** The INVITE of the last call, sent by us or by the far side; kept after the call ends. */
    private static SipMessage callInvite;
    /**
     * Tells inDialog whether From and To must be swapped: true after invite, false after
     * incomingCall.
     */
    private static boolean callOutgoing;

    public static Config getConfig() {
        return config;
    }

    /**
     * Returns the same object as getConfig.
     */
    public static Config getConfiguration() {
        return config;
    }

    /** Opens the socket to the softswitch named in the settings and registers. */
    public static synchronized void start(Context context, Listener l) {
        // Stopping first closes any earlier socket, which ends its reader, and clears registration
        // and call state before the new settings are read.
        stop();
        listener = l;
        host = context.getString(R.string.softswitch_host);
        server = new InetSocketAddress(host, context.getResources().getInteger(R.integer.softswitch_port));
        timeoutMillis = context.getResources().getInteger(R.integer.sip_timeout_ms);
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            // A socket that cannot be opened is reported as a failed registration with status 503,
            // and neither the reader nor a REGISTER is started.
            listener.onRegistration(503, e.getMessage());
            return;
        }
        Thread reader = new Thread(new SipReaderRunnable(socket), "sip-reader");
        // A daemon reader does not keep the process alive; it is given this socket rather than the
        // field, so it ends when this socket closes even if a later start opens another.
        reader.setDaemon(true);
        reader.start();
        register(context);
    }

    public static synchronized void stop() {
        registered = false;
        callState = CallState.READY;
        registerCallId = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Sends REGISTER with the operator code, username and password from the preferences. */
    public static void register(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        opCode = prefs.getString("op_code", "");
        SipMessage register = newRequest("REGISTER", "")
                .header("X-Operator-Code", opCode)
                .header("Authorization", password);
        String callId = register.header("Call-ID");
        // Each register replaces the pending Call-ID, so an answer or timeout for an older
        // REGISTER no longer matches.
        registerCallId = callId;
        send(register);
        // The timeout runs on the sender thread after sip_timeout_ms and acts only if this Call-ID
        // is still pending.
        sender.schedule(new RegisterTimeoutRunnable(callId), timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The REGISTER with this Call-ID got no answer in time, unless a later one replaced it. */
    static void registerTimedOut(String callId) {
        // A matching answer clears registerCallId first, so a timeout that fires after the answer
        // finds no match; e.g. after register A then B, A's timeout does nothing.
        if (callId.equals(registerCallId)) {
            registerCallId = null;
            registered = false;
            if (listener != null) {
                listener.onRegistration(408, "Request Timeout");
            }
        }
    }

    /** A request to the user (or to the softswitch itself for an empty user) with a new Call-ID. */
    public static SipMessage newRequest(String method, String toUser) {
        // e.g. user "100" and host "h" give "sip:100@h"; an empty user gives "sip:h", the
        // softswitch itself.
        String target = toUser.length() == 0 ? "sip:" + host : "sip:" + toUser + "@" + host;
        return SipMessage.request(method, target)
                .header("From", "<sip:" + username + "@" + host + ">")
                .header("To", "<" + target + ">")
                .header("Call-ID", UUID.randomUUID().toString())
                .header("CSeq", (++cseq) + " " + method);
    }

    /**
     * A signup step for the number: "signup" asks for a PIN by SMS, "pinretry" for the PIN again,
     * "pinverification" checks the PIN.
     */
    public static void signup(String step, String number, String pin) {
        send(newRequest("SIGNUP", "").header("X-Signup", step).header("X-Number", number).header("X-Pin", pin));
    }

    /** Publishes this user's presence: the status word on the body's first line, the note after it. */
    public static void publish(String status, String note) {
        SipMessage publish = newRequest("PUBLISH", username).header("Event", "presence");
        // e.g. status "away" and note "busy" give the body "away\nbusy"; no Content-Type is set.
        publish.body = status + "\n" + note;
        send(publish);
    }

    /**
     * A MESSAGE carrying the text to a user, to a group (by its id), or to the softswitch itself
     * for an empty user. Its Call-ID comes back on the answer.
     */
    public static SipMessage message(String toUser, String text) {
        SipMessage message = newRequest("MESSAGE", toUser).header("Content-Type", "text/plain");
        message.body = text;
        return message;
    }

    /** Asks the softswitch for its subscribers: its answer lists their numbers, one a line. */
    public static void requestSubscribers() {
        send(newRequest("OPTIONS", ""));
    }

    /** Answers a request from the softswitch. */
    public static void reply(SipMessage request, int status, String reason) {
        send(request.response(status, reason));
    }

    /** Sends the message to the softswitch from the sender thread. */
    public static void send(SipMessage message) {
        // Read once into a local so a stop on another thread between the check and the hand-off
        // cannot leave a null socket; a message sent while stopped is dropped without notice.
        DatagramSocket out = socket;
        if (out == null) {
            return;
        }
        sender.execute(new SipSendRunnable(out, message));
    }

    /** On the sender thread: the message out of the socket. */
    static void send(DatagramSocket out, SipMessage message) {
        byte[] data = message.toBytes();
        try {
            // Every datagram goes to the softswitch address, whatever the request URI says; a send
            // failure is only printed.
            out.send(new DatagramPacket(data, data.length, server));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Calls the number: an INVITE whose SDP offers audio on the given media port. */
    public static void invite(String number, int mediaPort) {
        SipMessage invite = newRequest("INVITE", number).header("Content-Type", "application/sdp");
        invite.body = sdp(mediaPort);
        callInvite = invite;
        callOutgoing = true;
        send(invite);
    }

    /** The far side calls: its INVITE is the call from now on. */
    public static void incomingCall(SipMessage invite) {
        callInvite = invite;
        callOutgoing = false;
    }

    /** Whether the message belongs to the last call. */
    public static boolean isCall(SipMessage message) {
        // Compares Call-IDs only; since the INVITE is kept after the call ends, late messages of
        // that call still match.
        return callInvite != null && callInvite.header("Call-ID").equals(message.header("Call-ID"));
    }

    /** Answers the incoming call, offering audio on the given media port. */
    public static void answer(int mediaPort) {
        // Built from the stored incoming INVITE, so it echoes its Via, From, To, Call-ID and CSeq.
        SipMessage ok = callInvite.response(200, "OK").header("Content-Type", "application/sdp");
        ok.body = sdp(mediaPort);
        send(ok);
    }

    /** A final answer to the incoming call other than 200, such as 603 Decline. */
    public static void refuse(int status, String reason) {
        reply(callInvite, status, reason);
    }

    /** Acknowledges the final answer to our INVITE. */
    public static void ack() {
        // ACK reuses the INVITE's CSeq number, e.g. "7 INVITE" gives "7 ACK", and takes no new
        // counter value.
        send(inDialog("ACK", callInvite.header("CSeq").split(" ")[0]));
    }

    /** Stops our INVITE before it is answered. */
    public static void cancel() {
        // Built by hand rather than with inDialog: the same request URI, From, To, Call-ID and
        // CSeq number as our INVITE, with CANCEL as the method.
        send(SipMessage.request("CANCEL", callInvite.uri)
                .header("From", callInvite.header("From"))
                .header("To", callInvite.header("To"))
                .header("Call-ID", callInvite.header("Call-ID"))
                .header("CSeq", callInvite.header("CSeq").split(" ")[0] + " CANCEL"));
    }

    /** Hangs up the answered call. */
    public static void bye() {
        // BYE takes a fresh counter value, so it is numbered after every request sent since the
        // INVITE.
        send(inDialog("BYE", String.valueOf(++cseq)));
    }

    /** Sends a DTMF digit (0-9, * or #) in the answered call. */
    public static void info(String digit) {
        SipMessage info = inDialog("INFO", String.valueOf(++cseq)).header("Content-Type", "application/dtmf-relay");
        // Lines end in CRLF and the digit follows "Signal=", so "5" gives "Signal=5".
        info.body = "Signal=" + digit + "\r\nDuration=160\r\n";
        send(info);
    }

    /** A request in the call's dialog: the caller's From and To, turned round when we were called. */
    private static SipMessage inDialog(String method, String number) {
        String from = callInvite.header("From");
        String to = callInvite.header("To");
        // For our own call the target is the INVITE's URI and From and To stay; for an incoming
        // call From and To swap and the target is the caller's user at the softswitch host, e.g.
        // From <sip:200@h> gives the target sip:200@h.
        String target = callOutgoing ? callInvite.uri : "sip:" + SipMessage.user(from) + "@" + host;
        return SipMessage.request(method, target)
                .header("From", callOutgoing ? from : to)
                .header("To", callOutgoing ? to : from)
                .header("Call-ID", callInvite.header("Call-ID"))
                .header("CSeq", number + " " + method);
    }

    /** The session description: audio (PCMU) on the media port at the address that reaches the softswitch. */
    private static String sdp(int mediaPort) {
        String address = "0.0.0.0";
        try {
            DatagramSocket probe = new DatagramSocket();
            probe.connect(server);
            address = probe.getLocalAddress().getHostAddress();
            probe.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "v=0\r\no=- 0 0 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address + "\r\nt=0 0\r\nm=audio "
                + mediaPort + " RTP/AVP 0\r\n";
    }

    static void read(DatagramSocket in) {
        // One buffer the size of the largest UDP payload is reused for every datagram; parse
        // copies it into a String before the next receive.
        byte[] buffer = new byte[65535];
        while (!in.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                in.receive(packet);
            } catch (IOException e) {
                // receive fails once stop closes the socket, which ends this thread.
                return;
            }
            SipMessage message = SipMessage.parse(packet.getData(), packet.getLength());
            if (message.isRequest()) {
                // Listener calls run on this reader thread.
                listener.onRequest(message);
            } else if (message.cseqMethod().equals("REGISTER")) {
                onRegisterAnswer(message);
            } else {
                listener.onResponse(message);
            }
        }
    }

    private static void onRegisterAnswer(SipMessage answer) {
        // An answer to an older or timed-out REGISTER is dropped and the listener is not told.
        if (!answer.header("Call-ID").equals(registerCallId)) {
            return;
        }
        registerCallId = null;
        registered = answer.status == 200;
        if (registered) {
            // Every setting is reset first, so a key the new answer leaves out ends up off or
            // empty instead of keeping its old value.
            config.VOIP = config.IM = config.VIDEO = config.FILE_TRANSFER = freeCallEnabled = false;
            config.profilePictureBaseUrl = config.fileTransferUrl = "";
            for (String line : answer.body.split("\n")) {
                // Each line is trimmed, which also drops a trailing carriage return, and split at
                // the first '='; only the exact value "true" turns a flag on, so "IM=TRUE" or a
                // bare "IM" leaves it off, and unknown keys are skipped.
                String[] pair = line.trim().split("=", 2);
                boolean on = pair.length > 1 && pair[1].equals("true");
                switch (pair[0]) {
                    case "VOIP":
                        config.VOIP = on;
                        break;
                    case "IM":
                        config.IM = on;
                        break;
                    case "VIDEO":
                        config.VIDEO = on;
                        break;
                    case "FILE_TRANSFER":
                        config.FILE_TRANSFER = on;
                        break;
                    case "FREE_CALL":
                        freeCallEnabled = on;
                        break;
                    case "profilePictureBaseUrl":
                        config.profilePictureBaseUrl = pair.length > 1 ? pair[1] : "";
                        break;
                    case "fileTransferUrl":
                        config.fileTransferUrl = pair.length > 1 ? pair[1] : "";
                        break;
                    default:
                        break;
                }
            }
        }
        // The listener hears every matching answer; a non-200 answer leaves the old config in
        // place and registered false.
        listener.onRegistration(answer.status, answer.reason);
    }
}
