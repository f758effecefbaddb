/*
 * Client for the messaging server, built from an array of endpoint URLs; the shown code only ever
 * sends to the first one. editMyPreferredLanguages returns a Command that does nothing until it is
 * started. Starting it spawns a new thread that calls post and then hands the result or the
 * exception to the callback through ThreadDispatcher. The Messenger also owns one DateFormatter,
 * which callers reach through getFormatter to read or set the calendar type.
 */
package im.actor.core;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import im.actor.core.viewmodel.Command;
import im.actor.runtime.threading.ThreadDispatcher;

public class Messenger {

    private final String[] endpoints;
    private final DateFormatter formatter = new DateFormatter();

    public Messenger(String[] endpoints) {
        this.endpoints = endpoints;
    }

    public DateFormatter getFormatter() {
        return formatter;
    }

    /**
     * Sends the language codes, one a line, to the first endpoint; the server answers "true" or
     * "false". The callback is handed its result through the ThreadDispatcher.
     */
    public Command<Boolean> editMyPreferredLanguages(List<String> codes) {
        // Each call to start on the returned Command spawns its own thread, so starting it twice
        // sends two requests.
        return callback -> new Thread(() -> {
            try {
                // An empty list sends an empty body. parseBoolean gives false for anything except
                // "true" in any case, and that includes a null first line.
                boolean res = Boolean.parseBoolean(post("/preferred_languages", TextUtils.join("\n", codes)));
                ThreadDispatcher.dispatch(() -> callback.onResult(res));
            } catch (Exception e) {
                // Any exception lands here, including an HTTP error status, a refused connection
                // or a bad endpoint index. The callback then runs on whatever thread the current
                // dispatcher uses.
                ThreadDispatcher.dispatch(() -> callback.onError(e));
            }
        }).start();
    }

    private String post(String path, String body) throws IOException {
        // An empty endpoints array throws ArrayIndexOutOfBoundsException here, and the catch in
        // editMyPreferredLanguages passes it to onError.
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoints[0] + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even another 2xx, becomes an IOException such as "HTTP
            // 500".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line of the answer is read, and the rest is ignored.
                return in.readLine();
            }
        } finally {
            // Runs whether the request succeeded or threw.
            connection.disconnect();
        }
    }
}
