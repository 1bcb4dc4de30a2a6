package com.ss.android.article.base.feature.update;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A test API server on 127.0.0.1 at the port ApiUrls holds (ApiUrls builds its endpoints once,
 * from the first API host set), answering each path with the JSON put for it and keeping the
 * requests ("METHOD path?query body").
 */
public final class LocalApiServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final List<HttpServer> others = new CopyOnWriteArrayList<>();

    public LocalApiServer() throws Exception {
        HttpServer first = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UrlUtils.setApiHost("http://127.0.0.1:" + first.getAddress().getPort());
        int port = Uri.parse(ApiUrls.DongtaiCommentActionUrl).getPort();
        if (port == first.getAddress().getPort()) {
            server = first;
        } else {
            first.stop(0);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            UrlUtils.setApiHost("http://127.0.0.1:" + port);
        }
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Serves also at the port the URL names (a class that built its URLs from an earlier test's
     * API host keeps that port).
     */
    public void alsoAt(String url) throws java.io.IOException {
        int port = Uri.parse(url).getPort();
        if (port == server.getAddress().getPort()) {
            return;
        }
        for (HttpServer other : others) {
            if (other.getAddress().getPort() == port) {
                return;
            }
        }
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        other.createContext("/", this::answer);
        other.start();
        others.add(other);
    }

    private void answer(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + " " + read(exchange.getRequestBody()));
            String answer = answers.get(path);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The first request to the path, or null. */
    public String request(String path) {
        List<String> to = requestsTo(path);
        return to.isEmpty() ? null : to.get(0);
    }

    /** The requests to the path (the app's own start also asks the API host for other things). */
    public List<String> requestsTo(String path) {
        List<String> to = new java.util.ArrayList<>();
        for (String r : requests) {
            String p = r.substring(r.indexOf(' ') + 1);
            if (p.startsWith(path + "?") || p.startsWith(path + " ")) {
                to.add(r);
            }
        }
        return to;
    }

    public void stop() {
        server.stop(0);
        for (HttpServer other : others) {
            other.stop(0);
        }
    }

    /** Runs the main looper until the condition holds (at most ~10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts of the shown text views under the view. */
    public static List<String> texts(android.view.View view) {
        List<String> out = new java.util.ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(android.view.View view, List<String> out) {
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
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
