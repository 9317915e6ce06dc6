/*
 * Stand-in for the operator's softswitch (the VoIP server the dialer registers with). It speaks
 * SIP over UDP on loopback: a registrar that knows the operator codes in operators.txt (passwords
 * are not checked: sign-in is not rebuilt here). Calls: INVITE, its answers, ACK, BYE, CANCEL and
 * INFO are relayed between registered users; a call to any other number is answered as the phone
 * network would (180 Ringing, then 200 OK) and gets RTP packets until BYE. Signup: it issues a PIN
 * for a number, sends it as an SMS from its signup sender (kept in sentSms, for the device to
 * receive) and verifies it. OPTIONS is answered with the registered users (the subscribers). It
 * keeps each user's published presence and NOTIFYs the other users of it. Its HTTP side,
 * FileStore, keeps profile pictures and chat files. It is not the operator's server.
 */
package softswitch;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SoftSwitch implements AutoCloseable {

    /** Operator code to its feature list, from operators.txt. */
    final Map<String, String> operators = new HashMap<String, String>();
    /** Registered user to the address its SIP messages come from. */
    public final Map<String, InetSocketAddress> users = new ConcurrentHashMap<String, InetSocketAddress>();
    /** Each user's last published presence: the status word, a newline, the note. */
    final Map<String, String> presence = new ConcurrentHashMap<String, String>();
    final DatagramSocket socket;
    public final FileStore fileStore;
    /** Number to the PIN issued for its signup and not yet verified. */
    final Map<String, String> pins = new ConcurrentHashMap<String, String>();
    /** The SMS the signup sender sent: number to text. */
    public final Map<String, String> sentSms = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    /** A call by its Call-ID: the caller, and the called user (null for the phone network). */
    static final class Call {
        SipMessage invite;
        InetSocketAddress caller;
        InetSocketAddress callee;
        boolean answered;
        boolean ended;
        ScheduledFuture<?> answer;
        ScheduledFuture<?> media;
    }

    /** How long the phone network rings before it answers. */
    static final long ANSWER_DELAY_MS = 1000;
    final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
    /** The phone network's side of the media: RTP packets go out from here. */
    final DatagramSocket mediaSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    final MessageRelay relay = new MessageRelay(this);
    /** Reads the SIP socket; close() waits for it, so that the port is free again when close() returns. */
    private final Thread reader;

    public SoftSwitch(int port, int httpPort) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/softswitch/operators.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split(";");
            if (!line.startsWith("#") && fields.length == 2) {
                operators.put(fields[0], fields[1]);
            }
        }
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        fileStore = new FileStore(httpPort);
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "softswitch");
        reader.setDaemon(true);
        reader.start();
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                SipMessage message = SipMessage.parse(packet.getData(), packet.getLength());
                InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
                if (message.isRequest()) {
                    handle(message, from);
                } else {
                    relayResponse(message, from);
                    relay.answer(message);
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    void handle(SipMessage request, InetSocketAddress from) throws IOException {
        switch (request.method) {
            case "REGISTER":
                register(request, from);
                break;
            case "OPTIONS":
                subscribers(request, from);
                break;
            case "INVITE":
                invite(request, from);
                break;
            case "ACK":
            case "BYE":
            case "CANCEL":
            case "INFO":
                inCall(request, from);
                break;
            case "SIGNUP":
                signup(request, from);
                break;
            case "PUBLISH":
                publish(request, from);
                break;
            case "MESSAGE":
                relay.message(request, from);
                break;
            default:
                send(request.response(501, "Not Implemented"), from);
        }
    }

    private void register(SipMessage request, InetSocketAddress from) throws IOException {
        String features = operators.get(request.header("X-Operator-Code"));
        if (features == null) {
            send(request.response(404, "Unknown operator code"), from);
            return;
        }
        users.put(SipMessage.user(request.header("From")), from);
        SipMessage ok = request.response(200, "OK");
        StringBuilder body = new StringBuilder();
        List<String> offered = Arrays.asList(features.split(","));
        for (String flag : new String[] { "VOIP", "IM", "VIDEO", "FILE_TRANSFER", "FREE_CALL" }) {
            body.append(flag).append('=').append(offered.contains(flag)).append('\n');
        }
        // The HTTP side's addresses for the operators that offer it, on the host the user
        // reached the softswitch as.
        String host = request.uri.substring(request.uri.indexOf(':') + 1);
        if (offered.contains("IM")) {
            body.append("profilePictureBaseUrl=").append(fileStore.url(host, "/profile/")).append('\n');
        }
        if (offered.contains("FILE_TRANSFER")) {
            body.append("fileTransferUrl=").append(fileStore.url(host, "/files/")).append('\n');
        }
        ok.body = body.toString();
        send(ok, from);
        for (Map.Entry<String, String> other : presence.entrySet()) {
            notify(other.getKey(), other.getValue(), SipMessage.user(request.header("From")));
        }
    }

    /** Keeps the user's presence and tells every other registered user. */
    private void publish(SipMessage request, InetSocketAddress from) throws IOException {
        String user = SipMessage.user(request.header("From"));
        presence.put(user, request.body);
        send(request.response(200, "OK"), from);
        for (String other : users.keySet()) {
            notify(user, request.body, other);
        }
    }

    /** Sends the watcher, when registered and another user, a NOTIFY of the user's presence. */
    private void notify(String user, String state, String watcher) throws IOException {
        InetSocketAddress to = users.get(watcher);
        if (to == null || user.equals(watcher)) {
            return;
        }
        SipMessage notify = SipMessage.request("NOTIFY", "sip:" + watcher + "@" + to.getHostString())
                .header("From", "<sip:" + user + "@softswitch>").header("To", "<sip:" + watcher + "@softswitch>")
                .header("Call-ID", UUID.randomUUID().toString()).header("CSeq", "1 NOTIFY").header("Event", "presence");
        notify.body = state;
        send(notify, to);
    }

    /** Answers OPTIONS with its subscribers, the registered users other than the asker, one a line. */
    private void subscribers(SipMessage request, InetSocketAddress from) throws IOException {
        String asker = SipMessage.user(request.header("From"));
        StringBuilder body = new StringBuilder();
        for (String user : users.keySet()) {
            if (!user.equals(asker)) {
                body.append(user).append('\n');
            }
        }
        SipMessage ok = request.response(200, "OK");
        ok.body = body.toString();
        send(ok, from);
    }

    private void invite(SipMessage request, InetSocketAddress from) throws IOException {
        final Call call = new Call();
        call.invite = request;
        call.caller = from;
        call.callee = users.get(SipMessage.user(request.uri));
        calls.put(request.header("Call-ID"), call);
        if (call.callee != null) {
            send(request, call.callee);
            return;
        }
        send(request.response(180, "Ringing"), from);
        call.answer = timer.schedule(new Runnable() {
            @Override
            public void run() {
                answer(call);
            }
        }, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** The phone network answers and sends RTP to the media address in the caller's SDP. */
    private void answer(Call call) {
        synchronized (call) {
            if (call.ended) {
                return;
            }
            call.answered = true;
        }
        SipMessage ok = call.invite.response(200, "OK").header("Content-Type", "application/sdp");
        String address = mediaSocket.getLocalAddress().getHostAddress();
        ok.body = "v=0\r\no=- 0 0 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address + "\r\nt=0 0\r\nm=audio "
                + mediaSocket.getLocalPort() + " RTP/AVP 0\r\n";
        String host = "";
        int port = 0;
        for (String line : call.invite.body.split("\r\n")) {
            if (line.startsWith("c=IN IP4 ")) {
                host = line.substring(9).trim();
            } else if (line.startsWith("m=audio ")) {
                port = Integer.parseInt(line.split(" ")[1]);
            }
        }
        final InetSocketAddress media = new InetSocketAddress(host, port);
        try {
            send(ok, call.caller);
        } catch (IOException e) {
            return;
        }
        // One PCMU packet of silence every 20 ms, the sequence number counting up.
        call.media = timer.scheduleAtFixedRate(new Runnable() {
            int sequence;

            @Override
            public void run() {
                byte[] rtp = new byte[172];
                Arrays.fill(rtp, 12, rtp.length, (byte) 0xFF);
                rtp[0] = (byte) 0x80;
                rtp[2] = (byte) (sequence >> 8);
                rtp[3] = (byte) sequence;
                int timestamp = sequence * 160;
                for (int i = 0; i < 4; i++) {
                    rtp[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                }
                sequence = (sequence + 1) & 0xFFFF;
                try {
                    mediaSocket.send(new DatagramPacket(rtp, rtp.length, media));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 20, TimeUnit.MILLISECONDS);
    }

    /** ACK, BYE, CANCEL or INFO in a call: passed to the other user, or done by the phone network. */
    private void inCall(SipMessage request, InetSocketAddress from) throws IOException {
        Call call = calls.get(request.header("Call-ID"));
        if (call == null) {
            if (!request.method.equals("ACK")) {
                send(request.response(481, "Call/Transaction Does Not Exist"), from);
            }
            return;
        }
        if (call.callee != null) {
            send(request, from.equals(call.caller) ? call.callee : call.caller);
            return;
        }
        if (request.method.equals("BYE")) {
            if (call.media != null) {
                call.media.cancel(false);
            }
            calls.remove(request.header("Call-ID"));
            send(request.response(200, "OK"), from);
        } else if (request.method.equals("CANCEL")) {
            boolean stopped;
            synchronized (call) {
                stopped = !call.answered;
                call.ended = stopped;
            }
            send(request.response(200, "OK"), from);
            // Once answered, a CANCEL changes nothing: the caller hangs up with BYE.
            if (stopped) {
                call.answer.cancel(false);
                calls.remove(request.header("Call-ID"));
                send(call.invite.response(487, "Request Terminated"), from);
            }
        } else if (request.method.equals("INFO")) {
            send(request.response(200, "OK"), from);
        }
    }

    /** An answer from a called user goes to the caller, and the other way round. */
    private void relayResponse(SipMessage response, InetSocketAddress from) throws IOException {
        String callId = response.header("Call-ID");
        Call call = calls.get(callId);
        if (call == null || call.callee == null) {
            return;
        }
        send(response, from.equals(call.caller) ? call.callee : call.caller);
        String method = response.cseqMethod();
        if (method.equals("BYE") || method.equals("INVITE") && response.status >= 300) {
            calls.remove(callId);
        }
    }

    /**
     * "signup" issues a new PIN for the number and sends it by SMS; "pinretry" answers with the
     * PIN issued; "pinverification" accepts the issued PIN once. Anything else is refused.
     */
    private void signup(SipMessage request, InetSocketAddress from) throws IOException {
        String step = request.header("X-Signup");
        String number = request.header("X-Number");
        String pin = number == null ? null : pins.get(number);
        SipMessage answer;
        if ("signup".equals(step) && number.length() > 0) {
            pin = String.format("%04d", random.nextInt(10000));
            pins.put(number, pin);
            sentSms.put(number, pin);
            answer = request.response(200, "PIN sent");
        } else if ("pinretry".equals(step) && pin != null) {
            answer = request.response(200, "OK");
            answer.body = pin;
        } else if ("pinverification".equals(step) && pin != null && pin.equals(request.header("X-Pin").trim())) {
            pins.remove(number);
            answer = request.response(200, "Verified");
        } else {
            answer = request.response(403, "Forbidden");
        }
        send(answer.header("X-Signup", step), from);
    }

    void send(SipMessage message, InetSocketAddress to) throws IOException {
        byte[] data = message.toBytes();
        socket.send(new DatagramPacket(data, data.length, to));
    }

    @Override
    public void close() {
        timer.shutdownNow();
        mediaSocket.close();
        socket.close();
        fileStore.close();
        try {
            reader.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
