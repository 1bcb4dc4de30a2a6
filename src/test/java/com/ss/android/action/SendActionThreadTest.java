package com.ss.android.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.account.AccountManager2;
import com.ss.android.model.ItemAction;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * A digg of an item: the action request built (action, type, group id, time in seconds), posted
 * gzipped to the account server's action URL, and the server's answer reported to the handler
 * (1005 on success, 1006 otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class SendActionThreadTest {
    private HttpServer server;
    private volatile String answer;
    private volatile String path;
    private volatile JSONObject body;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                body = new JSONObject(buffer.toString("UTF-8"));
            } catch (Exception e) {
                body = null;
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        AccountManager2.setHosts(host, host);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(ItemAction action) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        new SendActionThread(RuntimeEnvironment.getApplication(), handler, action).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void diggIsPostedToTheActionUrlAndTheAnswerReported() throws Exception {
        answer = "{\"message\":\"success\"}";
        send(new ItemAction("digg", 42L, 1, 1500000000000L));

        assertEquals("/2/data/item_action/", path);
        JSONObject action = body.getJSONArray("actions").getJSONObject(0);
        assertEquals("digg", action.getString("action"));
        assertEquals(1, action.getInt("type"));
        assertEquals(42L, action.getLong("id"));
        assertEquals(1500000000L, action.getLong("timestamp"));

        answer = "{\"message\":\"error\"}";
        send(new ItemAction("digg", 42L, 1, 1500000000000L));
        assertEquals(List.of(1005, 1006), results);
    }

    @Test
    public void anInvalidActionSendsNothing() {
        answer = "{\"message\":\"success\"}";
        send(new ItemAction("digg", 0L, 1, 1500000000000L));
        assertEquals(null, path);
        assertEquals(0, results.size());
    }
}
