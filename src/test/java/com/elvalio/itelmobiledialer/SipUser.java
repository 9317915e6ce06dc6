package com.elvalio.itelmobiledialer.ims;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.function.Predicate;

/** A second registered SIP user for the far side of a chat: a bare UDP socket. */
final class SipUser implements AutoCloseable {

    final String number;
    final DatagramSocket socket = new DatagramSocket();

    SipUser(String number) throws Exception {
        this.number = number;
        socket.setSoTimeout(5000);
        send(request("REGISTER", "").header("X-Operator-Code", "81725"));
        receive(m -> !m.isRequest());
    }

    SipMessage request(String method, String to) {
        return SipMessage.request(method, "sip:" + to + "@localhost").header("From", "<sip:" + number + "@localhost>")
                .header("Call-ID", UUID.randomUUID().toString()).header("CSeq", "1 " + method);
    }

    void send(SipMessage message) throws Exception {
        byte[] data = message.toBytes();
        socket.send(new DatagramPacket(data, data.length, new InetSocketAddress("localhost", 15060)));
    }

    /** Answers each request with 200. */
    SipMessage receive(Predicate<SipMessage> wanted) throws Exception {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
            socket.receive(packet);
            SipMessage message = SipMessage.parse(packet.getData(), packet.getLength());
            if (message.isRequest()) {
                send(message.response(200, "OK"));
            }
            if (wanted.test(message)) {
                return message;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
