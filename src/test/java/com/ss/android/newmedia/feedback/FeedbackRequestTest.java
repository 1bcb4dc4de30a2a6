package com.ss.android.newmedia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.newmedia.ApiUrls;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The feedback screen's requests for the user's conversation, against a feedback server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRequestTest {
    // ApiUrls builds its endpoints once, when it loads: one server (and API host) for the class
    private static HttpServer server;
    private static final List<String> queries = new ArrayList<>();
    private static volatile String answer;

    private static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UrlUtils.setApiHost("http://127.0.0.1:" + server.getAddress().getPort());
        // an earlier test of this run may have loaded ApiUrls: serve on the port it holds
        int port = Uri.parse(ApiUrls.FEEDBACK_LIST_PATH).getPort();
        if (port != server.getAddress().getPort()) {
            server.stop(0);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        }
        server.createContext("/feedback/2/list/", exchange -> {
            synchronized (queries) {
                queries.add(exchange.getRequestURI().getQuery());
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    private static Message load(FeedbackRequest request) throws Exception {
        startServer();
        final List<Message> got = new ArrayList<>();
        WeakHandler.MessageCallback callback = msg -> got.add(Message.obtain(msg));
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), callback);
        new FeedbackThread(handler, RuntimeEnvironment.getApplication(), request).start();
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        assertSame(request, got.get(0).obj);
        return got.get(0);
    }

    @Test
    public void aFullLoadAsksForTheAppsConversationAndKeepsItForTheCachedMode() throws Exception {
        answer = "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + "{\"id\":7,\"type\":0,\"content\":\"the app crashes\",\"timestamp\":100},"
                + "{\"id\":8,\"type\":1,\"content\":\"fixed in the next version\",\"timestamp\":200,\"image_url\":\"http://i/1.png\"}]}";
        FeedbackRequest full = new FeedbackRequest("key1", 3, 9, 20, 1, 4);
        Message msg = load(full);
        assertEquals(10, msg.what);
        assertEquals("appkey=key1&count=20&min_id=3&max_id=9", queries.get(queries.size() - 1));
        assertEquals(2, full.olderItems.size());
        assertEquals("fixed in the next version", full.olderItems.get(1).content);
        assertEquals(1, full.olderItems.get(1).type);
        assertFalse(full.hasMore);

        // the screen's first load (mode 5) shows the kept copy without asking the server
        int asked = queries.size();
        answer = "{\"message\":\"error\"}";
        FeedbackRequest cached = new FeedbackRequest("key1", 0, 0, -1, 2, 5);
        assertEquals(10, load(cached).what);
        assertEquals(asked, queries.size());
        assertEquals(2, cached.olderItems.size());
        assertEquals(7, cached.olderItems.get(0).id);
    }

    @Test
    public void anAnswerOtherThanSuccessIsAnApiErrorAndNothingIsKept() throws Exception {
        answer = "{\"message\":\"error\"}";
        FeedbackRequest request = new FeedbackRequest("key2", 0, 5, -1, 1, 1);
        Message msg = load(request);
        assertEquals(11, msg.what);
        assertEquals(17, msg.arg1);
        assertEquals("appkey=key2&max_id=5", queries.get(queries.size() - 1));
        assertTrue(request.hasMore);

        FeedbackRequest cached = new FeedbackRequest("key2", 0, 0, -1, 2, 5);
        assertEquals(10, load(cached).what);
        assertTrue(cached.olderItems.isEmpty());
    }
}
