package im.actor.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the messaging server, which can't be had here. On 127.0.0.1 it answers the one
 * request the app sends: POST /preferred_languages with one language code a line. It keeps the
 * codes and answers "true" when the list holds at least one code, "false" for an empty one.
 */
public class MessagingServer {

    private final HttpServer server;
    private volatile List<String> preferredLanguages;

    public MessagingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/preferred_languages", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> codes = new ArrayList<>(Arrays.asList(body.split("\n")));
            codes.removeIf(String::isEmpty);
            preferredLanguages = codes;
            byte[] answer = String.valueOf(!codes.isEmpty()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getPreferredLanguages() {
        return preferredLanguages;
    }

    public void stop() {
        server.stop(0);
    }
}
