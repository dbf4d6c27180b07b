// Replacement for the analytics log server that NxNetwork posts to: a JDK HTTP server on the
// loopback address that takes posted JSON logs (an array of log objects, or one object) and keeps
// them for its caller to read. A body that is not a JSON object or array gets 400.
package com.callalin.nexonanalyticssdk.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class NxLogServer {

    private final HttpServer server;
    private final List<JsonObject> logs = new ArrayList<>();

    private NxLogServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one). */
    public static NxLogServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NxLogServer logServer = new NxLogServer(http);
        http.createContext("/", logServer::handle);
        http.start();
        return logServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** host:port, the region domain that points the library here. */
    public String domain() {
        return "127.0.0.1:" + port();
    }

    /** A copy of every log taken so far, in the order they came. */
    public List<JsonObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            code = take(read(exchange.getRequestBody())) ? 200 : 400;
        }
        exchange.getResponseHeaders().set("Date",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private boolean take(String body) {
        List<JsonObject> taken = new ArrayList<>();
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                taken.add(json.getAsJsonObject());
            } else if (json.isJsonArray()) {
                for (JsonElement log : json.getAsJsonArray()) {
                    if (!log.isJsonObject()) {
                        return false;
                    }
                    taken.add(log.getAsJsonObject());
                }
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        synchronized (logs) {
            logs.addAll(taken);
        }
        return true;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
