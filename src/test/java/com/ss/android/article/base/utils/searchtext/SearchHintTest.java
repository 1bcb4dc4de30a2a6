package com.ss.android.article.base.utils.searchtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.retrofit2.d;
import com.bytedance.retrofit2.q;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The feed's search hint: the request to the search API on the API host, a "success" answer with a
 * hint telling the listener, an error answer telling nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHintTest {
    private static HttpServer server;
    private static volatile String answer;
    private static final AtomicReference<String> lastRequest = new AtomicReference<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastRequest.set(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        UrlUtils.setApiHost("127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the hint request through the app's callback; the number of listener calls it made. */
    private int loadHint(String body) throws InterruptedException {
        answer = body;
        AtomicInteger hints = new AtomicInteger();
        AtomicInteger done = new AtomicInteger();
        SearchHintCallback callback = new SearchHintCallback(hints::incrementAndGet);
        SearchTextManager.getInstance(RuntimeEnvironment.getApplication()).api
                .getSearchHint("{\"suggest_word\":{\"from\":\"feed\"}}", 3)
                .a(new d<String>() {
                    @Override
                    public void a(q<String> response) {
                        callback.a(response);
                        done.incrementAndGet();
                    }

                    @Override
                    public void a(Throwable t) {
                        callback.a(t);
                        done.incrementAndGet();
                    }
                });
        for (int i = 0; i < 500 && done.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done.get());
        return hints.get();
    }

    @Test
    public void hintAnswerReachesTheListener() throws Exception {
        int hints = loadHint("{\"message\":\"success\",\"data\":{\"homepage_search_suggest\":\"weather\"}}");
        assertEquals(1, hints);
        String request = lastRequest.get();
        assertTrue(request, request.startsWith("/search/suggest/homepage_suggest/?"));
        assertTrue(request, request.contains("recom_cnt=3"));
        assertTrue(request, request.contains("suggest_params={\"suggest_word\":{\"from\":\"feed\"}}"));
    }

    @Test
    public void errorOrEmptyAnswerTellsNobody() throws Exception {
        assertEquals(0, loadHint("{\"message\":\"error\",\"data\":{\"homepage_search_suggest\":\"weather\"}}"));
        assertEquals(0, loadHint("{\"message\":\"success\",\"data\":{}}"));
    }
}
