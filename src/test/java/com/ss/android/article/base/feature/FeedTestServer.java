package com.ss.android.article.base.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

/**
 * The feed's servers on 127.0.0.1 for the feed tests: the API host (UrlUtils) pointed at it, on the
 * port ApiUrls keeps in its static finals; each path answers the text set for it (404 for none) and
 * keeps the last query it was asked. The one server of all the tests: a path can also answer bytes
 * (files) or be answered by a test's own handler; every request is kept until stop().
 */
public final class FeedTestServer {
    /**
     * Null while stopped. start and stop are synchronized, so a class setup and a per-test rule
     * cannot bind twice.
     */
    private static HttpServer server;
    /**
     * Zero until port() first runs. After that, every start in the JVM reuses the same port.
     */
    private static int port;
    /**
     * Fixed answer text per request path. stop does not clear it, so an answer set in one test can
     * still be served in a later one.
     */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The last parameters per path: the query string for GET or the body for POST, as a Uri
     * beginning with '?'.
     */
    public static final Map<String, Uri> queries = new ConcurrentHashMap<>();
    /** Answers made from the request's query, before the fixed answers. */
    public static final Map<String, Function<Uri, String>> responders = new ConcurrentHashMap<>();
    /** Paths answered with bytes (pictures, files). */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Paths a test answers itself (status, headers), before all the rest. */
    public static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    /** The requests, "METHOD path?query body" (a gzipped body unpacked). */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private FeedTestServer() {
    }

    /** The server up for each test: {@code @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();} */
    public static final class Up extends ExternalResource {
        @Override
        protected void before() throws Exception {
            start();
        }

        @Override
        protected void after() {
            stop();
        }
    }

    public static synchronized void start() throws Exception {
        // Repeated starts do nothing, so a class-level start and a per-test Up rule can share one
        // server.
        if (server != null) {
            return;
        }
        // plain HTTP only: a connection that sends no request within 2 s (an https try) is closed
        System.setProperty("sun.net.httpserver.maxReqTime", "2");
        // Calls port() first, which sets the API host, then checks that ApiUrls built its category
        // URL on that same port. If ApiUrls loaded earlier with another host, this fails here
        // instead of requests silently going elsewhere.
        assertEquals("http://127.0.0.1:" + port() + "/category/get_light/1/", ApiUrls.CategoryLightUrl);
        // A backlog of 0 lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            InputStream in = exchange.getRequestBody();
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            // The body is read and unzipped before anything else, so requests and queries hold
            // readable text even for gzipped posts.
            String body = new String((gzip ? new GZIPInputStream(in) : in).readAllBytes(), "UTF-8");
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
            if ("POST".equals(exchange.getRequestMethod())) {
                // Form-encoded POST bodies take the place of the query, so tests read posted
                // fields with getQueryParameter.
                query = body;
            }
            // For example, a body of a=1&b=2 becomes the Uri ?a=1&b=2, and no query gives a bare ?
            // with no parameters.
            Uri asked = Uri.parse("?" + (query == null ? "" : query));
            queries.put(path, asked);
            HttpHandler own = handlers.get(path);
            if (own != null) {
                // The test's handler must send the response itself; this handler neither writes
                // nor closes for it.
                own.handle(exchange);
                return;
            }
            Function<Uri, String> responder = responders.get(path);
            String answer = responder != null ? responder.apply(asked) : answers.get(path);
            // Bytes in files take precedence over any answer text for the body. The JSON content
            // type is still set only when answer text exists.
            byte[] out = files.containsKey(path) ? files.get(path) : (answer == null ? "" : answer).getBytes("UTF-8");
            if (answer != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            // The status is 404 only when there is neither answer text nor bytes. An empty-string
            // answer gives 200 with no body, and the length -1 tells HttpServer no body follows.
            exchange.sendResponseHeaders(answer == null && out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
            // Closing ends the exchange even when no body stream was opened.
            exchange.close();
        });
        server.start();
    }

    /**
     * The API host's port on 127.0.0.1, chosen at the first call (the first server or test Application of
     * the JVM) and the API host pointed at it: ApiUrls and AccountUrls build their addresses once, when a
     * screen first loads them, and keep them for the JVM.
     */
    public static synchronized int port() throws IOException {
        if (port == 0) {
            // Binding a socket to port 0 asks the system for a free port; the socket is closed
            // again so start can bind that port.
            try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            }
            // The API host is set in the same step as the port, so any URLs built afterwards aim
            // at this server.
            UrlUtils.setApiHost("http://127.0.0.1:" + port);
        }
        return port;
    }

    public static synchronized void stop() {
        responders.clear();
        files.clear();
        handlers.clear();
        requests.clear();
        queries.clear();
        if (server != null) {
            // A delay of 0 stops at once without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }

    /** The server's address, "http://127.0.0.1:port". */
    public static String host() {
        // Must be called while the server runs; with server null it throws NullPointerException.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests to the path (the app's own start also asks the API host for other things). */
    public static List<String> requestsTo(String path) {
        List<String> to = new ArrayList<>();
        for (String r : requests) {
            // Each entry is "METHOD path?query body". Matching starts after the first space and
            // needs the path followed by '?' or a space, so /a does not match a request for /ab.
            if (r.startsWith(path + "?", r.indexOf(' ') + 1) || r.startsWith(path + " ", r.indexOf(' ') + 1)) {
                to.add(r);
            }
        }
        return to;
    }

    /** The first request to the path, or null. */
    public static String request(String path) {
        List<String> to = requestsTo(path);
        return to.isEmpty() ? null : to.get(0);
    }

    /** The body of a kept request. */
    public static String body(String request) {
        // The body follows the second space: in "POST /x {"a":1}" that is {"a":1}. A path with no
        // query still has that space, and spaces inside the body are kept.
        return request.substring(request.indexOf(' ', request.indexOf(' ') + 1) + 1);
    }

    /** The events the app log sent (the "event" entries of its batches), the latest last. */
    public static List<JSONObject> events() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        // Only requests sent to the app log path are read, and a body without an event array adds
        // nothing.
        for (String sent : requestsTo("/service/2/app_log/")) {
            JSONArray batch = new JSONObject(body(sent)).optJSONArray("event");
            for (int i = 0; batch != null && i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        }
        return events;
    }

    /**
     * Runs the main looper, its clock moving 10 ms a turn, until the condition holds (at most 5 s); false
     * if it never did.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 500 turns of 10 ms bound the wait to about 5 s of looper time. The real sleep between
        // turns lets background threads progress.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The texts of the shown text views under the view (what a screen shows of the answers). */
    public static List<String> texts(android.view.View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(android.view.View view, List<String> out) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof com.ss.android.wenda.ui.MultiStyleTextView) {
            out.add(((com.ss.android.wenda.ui.MultiStyleTextView) view).questionText);
        } else if (view instanceof com.ss.android.article.base.ui.MultiStyleTextView) {
            try {
                // the text it draws (no getter)
                java.lang.reflect.Field text = view.getClass().getDeclaredField("text");
                text.setAccessible(true);
                out.add(String.valueOf(text.get(view)));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Children are visited in index order, depth first, so texts appear in view-tree order.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
