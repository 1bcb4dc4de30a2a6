package com.ss.android.article.base.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The feed's servers on 127.0.0.1 for the feed tests: the API host (UrlUtils) pointed at it, on the
 * port ApiUrls keeps in its static finals; each path answers the text set for it (404 for none) and
 * keeps the last query it was asked.
 */
public final class FeedTestServer {
    private static HttpServer server;
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    public static final Map<String, Uri> queries = new ConcurrentHashMap<>();
    /** Answers made from the request's query, before the fixed answers. */
    public static final Map<String, Function<Uri, String>> responders = new ConcurrentHashMap<>();

    private FeedTestServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        HttpServer first = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UrlUtils.setApiHost("http://127.0.0.1:" + first.getAddress().getPort());
        Uri url = Uri.parse(ApiUrls.CategoryLightUrl);
        assertEquals("127.0.0.1", url.getHost());
        if (url.getPort() == first.getAddress().getPort()) {
            server = first;
        } else {
            first.stop(0);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
            UrlUtils.setApiHost("http://127.0.0.1:" + url.getPort());
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                query = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            }
            Uri asked = Uri.parse("?" + (query == null ? "" : query));
            queries.put(path, asked);
            Function<Uri, String> responder = responders.get(path);
            String answer = responder != null ? responder.apply(asked) : answers.get(path);
            byte[] out = (answer == null ? "" : answer).getBytes("UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        responders.clear();
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (at most 5 s); false if it never did. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
