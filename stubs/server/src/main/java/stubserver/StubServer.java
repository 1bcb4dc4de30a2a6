// Stands in for the app's servers, which can't be had: the API host (feed, detail, comments, search,
// PGC, entries, Q&A, updates, messages, feedback, lock screen, splash ads, video, settings), the
// account hosts (isub/ib), the log, install and monitor hosts, the update check and the camera
// part's API, all on one port of 127.0.0.1. Each answer is computed from the store (one JSON file,
// store.json beside this folder, or the file given) and the request, in the form the app's client
// code parses. Sign-in is a plain stand-in (a code sent is the code accepted); nothing is kept on
// disk: what the app posts (comments, diggs, favourites, subscriptions, uploads, logs) lives as long
// as the server.
//
// By itself: java -cp target/test-classes stubserver.StubServer [--port 18765] [--store stubs/server/store.json]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StubServer {
    /** The port of the build's settings (asset ss.properties), where the server runs by itself. */
    public static final int DEFAULT_PORT = 18765;
    public static final String DEFAULT_STORE = "stubs/server/store.json";

    /** A request: its method, path, parameters (query and form or multipart fields), body and files. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String p(String name) {
            return params.get(name);
        }

        String p(String name, String otherwise) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? otherwise : v;
        }

        long l(String name, long otherwise) {
            try {
                return Long.parseLong(params.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** The path's segment at the index (0: the first after "/"), or "". */
        String segment(int index) {
            String[] parts = path.substring(1).split("/");
            return index < parts.length ? parts[index] : "";
        }

        /** The body as text. */
        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer other than JSON: a status, a type and the bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers a request: a map or list (sent as JSON), a Reply, or null (404). */
    interface Route {
        Object answer(Req req) throws Exception;
    }

    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();
    final Store store;
    private HttpServer http;
    /** Prints every request (-Dserver.log=true; always when it runs by itself), else those it has no answer for. */
    private volatile boolean verbose = Boolean.getBoolean("server.log");

    StubServer(Store store) {
        this.store = store;
        new FeedApi(this).register();
        new DetailApi(this).register();
        new AccountApi(this).register();
        new WendaApi(this).register();
        new UpdatesApi(this).register();
        new AppApi(this).register();
        new CameraApi(this).register();
    }

    void on(String path, Route route) {
        exact.put(path, route);
    }

    /** A route for every path under the prefix. */
    void under(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    /** The server on 127.0.0.1 at the port (0: a free one), with the store of the file. */
    public static StubServer start(int port, String storeFile) throws IOException {
        StubServer server = new StubServer(Store.load(Paths.get(storeFile)));
        // plain HTTP only: a connection that sends no request within 2 s (an https try) is closed
        System.setProperty("sun.net.httpserver.maxReqTime", "2");
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server's address, "http://127.0.0.1:port". */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        String store = System.getProperty("server.store", DEFAULT_STORE);
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--store".equals(args[i])) {
                store = args[i + 1];
            }
        }
        StubServer server = start(port, store);
        server.verbose = true;
        System.out.println("stub server on " + server.address() + ", store " + store);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        int status;
        try {
            readRequest(exchange, req);
            Object answer = route(req);
            status = send(exchange, answer);
        } catch (Exception e) {
            status = 500;
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            exchange.getResponseBody().write(text);
            System.err.println("stub server: " + req.method + " " + req.path + ": " + e);
        } finally {
            exchange.close();
        }
        if (verbose || status == 404) {
            System.out.println("stub server: " + req.method + " " + exchange.getRequestURI() + " -> " + status);
        }
    }

    private Object route(Req req) throws Exception {
        Route route = exact.get(req.path);
        if (route == null && !req.path.endsWith("/")) {
            route = exact.get(req.path + "/");
        }
        if (route == null) {
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (req.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            route = best == null ? null : prefixes.get(best);
        }
        return route == null ? null : route.answer(req);
    }

    private static int send(HttpExchange exchange, Object answer) throws IOException {
        Reply reply;
        if (answer == null) {
            reply = new Reply(404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof Reply) {
            reply = (Reply) answer;
        } else {
            reply = new Reply(200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        return reply.status;
    }

    private static void readRequest(HttpExchange exchange, Req req) throws IOException {
        exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        addForm(exchange.getRequestURI().getRawQuery(), req.params);
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(req.headers.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        req.body = readAll(in);
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/")) {
            readMultipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && req.body.length > 0
                && !req.text().trim().startsWith("{"))) {
            addForm(req.text(), req.params);
        }
    }

    private static void addForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.put(key, value);
            } catch (IllegalArgumentException e) {
                into.put(pair, "");
            }
        }
    }

    private static void readMultipart(Req req, String boundary) {
        byte[] body = req.body;
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + mark.length <= body.length; i++) {
            if (startsWith(body, i, mark)) {
                starts.add(i);
                i += mark.length - 1;
            }
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + mark.length + 2;
            int to = starts.get(k + 1) - 2;
            int headEnd = indexOf(body, from, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            if (headEnd < 0 || headEnd > to) {
                continue;
            }
            String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, to));
            if (name == null) {
                continue;
            }
            if (fileName != null || head.toLowerCase().contains("content-type: application/octet-stream")
                    || head.toLowerCase().contains("content-type: image/")) {
                req.files.put(name, content);
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static boolean startsWith(byte[] data, int at, byte[] mark) {
        for (int j = 0; j < mark.length; j++) {
            if (data[at + j] != mark[j]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, int from, byte[] mark) {
        for (int i = from; i + mark.length <= data.length; i++) {
            if (startsWith(data, i, mark)) {
                return i;
            }
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] readFile(Path file) throws IOException {
        return Files.readAllBytes(file);
    }
}
