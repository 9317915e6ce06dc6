/*
 * Acts as a second SIP user that registers with the local softswitch from a bare UDP socket and
 * then exchanges SipMessages with the app. Reading goes through AppHost.waitFor, so the app's main
 * looper keeps running while this user waits for a message.
 */
package com.elvalio.itelmobiledialer;

import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.UUID;
import java.util.function.Predicate;

/** A second user registered with the softswitch, the far side of a chat or a call: a bare UDP socket. */
public final class SipUser implements AutoCloseable {

    public final String number;
    /**
     * Binds to a free local port. The same port is the SDP audio address given in sdp.
     */
    final DatagramSocket socket = new DatagramSocket();
    final InetSocketAddress softswitch;

    public SipUser(AppHost host, String number) throws Exception {
        this.number = number;
        softswitch = new InetSocketAddress("localhost", host.app.getResources().getInteger(R.integer.softswitch_port));
        // With a 5 ms timeout each poll inside waitFor returns at once when nothing has arrived,
        // so the looper keeps running.
        socket.setSoTimeout(5);
        // Registers first and waits for the softswitch to reply, so the user can be reached as
        // soon as the constructor returns.
        send(request("REGISTER", "").header("X-Operator-Code", "81725"));
        receive(m -> !m.isRequest());
    }

    public SipMessage request(String method, String to) {
        // Each call starts a new dialog, with a random Call-ID and CSeq 1.
        return request(method, to, UUID.randomUUID().toString(), 1);
    }

    public SipMessage request(String method, String to, String callId, int cseq) {
        // The From, To and CSeq values follow SIP's header format, with the method repeated after
        // the sequence number.
        return SipMessage.request(method, "sip:" + to + "@localhost").header("From", "<sip:" + number + "@localhost>")
                .header("To", "<sip:" + to + "@localhost>").header("Call-ID", callId).header("CSeq", cseq + " " + method);
    }

    /** Puts this user's audio address in the message body. */
    public SipMessage sdp(SipMessage m) {
        // The SDP gives the loopback address, this socket's port and payload type 0 for audio.
        m.body = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio " + socket.getLocalPort() + " RTP/AVP 0\r\n";
        return m;
    }

    public void send(SipMessage message) throws IOException {
        byte[] data = message.toBytes();
        socket.send(new DatagramPacket(data, data.length, softswitch));
    }

    /** Runs the app until a wanted message comes; answers each request with 200. */
    public SipMessage receive(Predicate<SipMessage> wanted) {
        return next(wanted, true);
    }

    /** Runs the app until a request of this method or a response of this status comes; answers nothing. */
    public SipMessage await(String what) {
        // A response's status is compared as text, so await("200") waits for a 200 response.
        return next(m -> what.equals(m.isRequest() ? m.method : "" + m.status), false);
    }

    private SipMessage next(Predicate<SipMessage> wanted, boolean answer) {
        // A one-element array lets the lambda store the message, since a local variable used in a
        // lambda must be effectively final.
        SipMessage[] got = new SipMessage[1];
        AppHost.waitFor(() -> {
            // 65535 bytes holds the largest possible UDP payload.
            DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
            try {
                socket.receive(packet);
                got[0] = SipMessage.parse(packet.getData(), packet.getLength());
                // A request is answered with 200 before the predicate sees it, even when it is not
                // the wanted message.
                if (answer && got[0].isRequest()) {
                    send(got[0].response(200, "OK"));
                }
            } catch (SocketTimeoutException e) {
                // A timeout means nothing arrived yet, so waitFor runs the looper and asks again.
                return false;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // An unwanted message is dropped and not kept for later calls.
            return wanted.test(got[0]);
        });
        return got[0];
    }

    @Override
    public void close() {
        socket.close();
    }
}
