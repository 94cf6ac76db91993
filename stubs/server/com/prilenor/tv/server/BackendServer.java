package com.prilenor.tv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend: a small HTTP server on loopback that answers the paths
 * the app's request classes call. It is started by the launcher and the tests on the port that
 * the default server of assets/server.xml names.
 */
public class BackendServer {

    private final HttpServer server;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** The port of the default server's base address in src/main/assets/server.xml. */
    public static int configuredPort() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/server.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("base=\"https?://[^:/\"]+:(\\d+)").matcher(xml);
        if (!m.find()) {
            throw new IOException("server.xml names no port for its base address");
        }
        return Integer.parseInt(m.group(1));
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) {
                // drain the request body
            }
        }
        byte[] body = ("{\"status\":\"0\",\"message\":\"unknown path " + uri.getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
