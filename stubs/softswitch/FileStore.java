/*
 * Stand-in for the softswitch's HTTP side: the operator's store of profile pictures and of the
 * files that users send each other in chats. HTTP on loopback, files kept in memory.
 *   POST /profile/USER     stores USER's profile picture (the request body)
 *   GET  /profile/USER     fetches it (404 when USER has none)
 *   POST /files/NAME       stores a chat file; answers 201 with its download URL as the body
 *   GET  /files/ID/NAME    downloads a stored chat file
 */
package softswitch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileStore implements HttpHandler, AutoCloseable {

    /** Stored content by path, e.g. /profile/1001 or /files/3/photo.jpg. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger nextId = new AtomicInteger();
    final HttpServer server;

    FileStore(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address of a path on this store, for a client that reaches the softswitch as host. */
    public String url(String host, String path) {
        return "http://" + host + ":" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        byte[] answer = new byte[0];
        int status;
        if (exchange.getRequestMethod().equals("POST") && parts.length == 3
                && (parts[1].equals("profile") || parts[1].equals("files"))) {
            byte[] content = exchange.getRequestBody().readAllBytes();
            if (parts[1].equals("files")) {
                path = "/files/" + nextId.incrementAndGet() + "/" + parts[2];
                String host = exchange.getRequestHeaders().getFirst("Host");
                answer = ("http://" + host + path).getBytes(StandardCharsets.UTF_8);
            }
            files.put(path, content);
            status = 201;
        } else if (exchange.getRequestMethod().equals("GET")) {
            byte[] content = files.get(path);
            status = content == null ? 404 : 200;
            answer = content == null ? answer : content;
        } else {
            status = 405;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
