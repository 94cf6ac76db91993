package com.prilenor.tv.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's own backend: a small HTTP server on loopback that answers the paths
 * the app's request classes call. It is started by the launcher and the tests on the port that
 * the default server of assets/server.xml names.
 * <p>
 * Every path takes GET and POST alike (query string, form body or JSON body; repeated keys
 * allowed). The answers are computed by {@link BackendApi} from data.json and from what the app
 * posted since the start. Besides the API it serves plain placeholders: a small solid PNG for
 * any image path, a few bytes for any media path under /media/ (the data's videos and audio), 8 MB
 * for any other media path (the check tool's test files on the CDN lines, whose download it times),
 * and a short HTML page for web and payment pages.
 */
public class BackendServer {

    static final String DATA_FILE = "data.json";
    private static final Path DATA_SOURCE = Paths.get("stubs/server/com/prilenor/tv/server", DATA_FILE);
    private static final Pattern IMAGE = Pattern.compile("(?i).*\\.(png|jpe?g|gif|webp|bmp)$");
    private static final Pattern MEDIA = Pattern.compile("(?i).*\\.(mp4|m3u8|ts|flv|mp3|m4a|aac)$");
    /** A file-type box, the smallest thing that looks like an MP4 file. */
    static final byte[] MEDIA_BYTES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    /** The check tool's test media: the file-type box, then zeros; large enough that a download over loopback takes milliseconds. */
    static final byte[] TEST_MEDIA_BYTES = Arrays.copyOf(MEDIA_BYTES, 8 << 20);
    private static final int[] COLORS = {0x5B8DEF, 0xE57373, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendApi api;

    private BackendServer(HttpServer server, ExecutorService executor, BackendApi api) {
        this.server = server;
        this.executor = executor;
        this.api = api;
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
        int bound = server.getAddress().getPort();
        String host = server.getAddress().getAddress().getHostAddress() + ":" + bound;
        String data = readData().replace("{base}", "http://" + host).replace("{host}", host)
                .replace("{port}", String.valueOf(bound));
        BackendApi api = new BackendApi(JsonParser.parseString(data).getAsJsonObject(), "http://" + host);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendServer backend = new BackendServer(server, executor, api);
        server.setExecutor(executor);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last verification code this server "sent" to a mobile number or e-mail address, or null. */
    public String getVerifyCode(String account) {
        return api.getVerifyCode(account);
    }

    /** Sets a device order's status as the pay gateway's notice would (8 or 9: paid); only a test calls it. */
    public void setOrderStatus(long orderId, int status) {
        api.setOrderStatus(orderId, status);
    }

    /** Confirms the QR login session of this uuid as the account of this mobile number, as its phone would; only a test calls it. */
    public void confirmQrLogin(String uuid, String mobile) {
        api.confirmQrLogin(uuid, mobile);
    }

    /** Sets an entry of the system config (a JSON string where the app reads one), as the operators would; only a test calls it. */
    public void setConfig(String name, String value) {
        api.setConfig(name, value);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** data.json from the class path, or from its place in the source tree when the class path lacks it. */
    private static String readData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(DATA_FILE)) {
            if (in != null) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(DATA_SOURCE), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> params = new LinkedHashMap<>();
            addForm(params, exchange.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
            if (body.length > 0) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String text = new String(body, StandardCharsets.UTF_8);
                if ((type != null && type.contains("json")) || text.trim().startsWith("{")) {
                    addJson(params, text);
                } else {
                    addForm(params, text);
                }
            }
            if (IMAGE.matcher(path).matches() || path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholderPng(path));
            } else if (MEDIA.matcher(path).matches() || path.startsWith("/media/")) {
                send(exchange, 200, path.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "video/mp4",
                        path.startsWith("/media/") ? MEDIA_BYTES : TEST_MEDIA_BYTES);
            } else if (path.startsWith("/pay/") || path.startsWith("/web/")) {
                send(exchange, 200, "text/html; charset=utf-8", api.page(path, params).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/track")) {
                api.record("track", params);
                send(exchange, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer = api.call(path, params);
                int code = answer == null ? 404 : 200;
                if (answer == null) {
                    answer = BackendApi.fail("unknown path " + path);
                }
                send(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject answer = BackendApi.fail("server error: " + e);
            send(exchange, 500, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private static void addForm(Map<String, List<String>> params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void addJson(Map<String, List<String>> params, String text) {
        JsonElement root = JsonParser.parseString(text);
        if (!root.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            List<String> values = params.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    values.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
                }
            } else if (!e.getValue().isJsonNull()) {
                values.add(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x36 PNG of one colour, picked from the path so that different images look different. */
    static byte[] placeholderPng(String path) {
        int rgb = COLORS[(path.hashCode() & 0x7fffffff) % COLORS.length];
        int w = 64, h = 36;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(t, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
