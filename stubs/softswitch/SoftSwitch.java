/*
 * Stand-in for the operator's softswitch (the VoIP server the dialer registers with). It speaks
 * SIP over UDP on loopback: a registrar that knows the operator codes in operators.txt (passwords
 * are not checked: sign-in is not rebuilt here); OPTIONS is answered with the registered users
 * (the subscribers). It is not the operator's server.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoftSwitch implements AutoCloseable {

    /** Operator code to its feature list, from operators.txt. */
    final Map<String, String> operators = new HashMap<String, String>();
    /** Registered user to the address its SIP messages come from. */
    public final Map<String, InetSocketAddress> users = new ConcurrentHashMap<String, InetSocketAddress>();
    final DatagramSocket socket;

    public SoftSwitch(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/softswitch/operators.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split(";");
            if (!line.startsWith("#") && fields.length == 3) {
                operators.put(fields[0], fields[2]);
            }
        }
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread reader = new Thread(new Runnable() {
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
        for (String flag : new String[] { "VOIP", "IM", "VIDEO", "FILE_TRANSFER", "FREE_CALL" }) {
            body.append(flag).append('=').append(Arrays.asList(features.split(",")).contains(flag)).append('\n');
        }
        ok.body = body.toString();
        send(ok, from);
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

    void send(SipMessage message, InetSocketAddress to) throws IOException {
        byte[] data = message.toBytes();
        socket.send(new DatagramPacket(data, data.length, to));
    }

    @Override
    public void close() {
        socket.close();
    }
}
