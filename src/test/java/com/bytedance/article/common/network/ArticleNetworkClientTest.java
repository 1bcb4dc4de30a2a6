package com.bytedance.article.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleNetworkClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String query = exchange.getRequestURI().getQuery();
            byte[] reply = (exchange.getRequestMethod() + " " + query + " " + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/busy", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkClient.setDefault(new ArticleNetworkClient());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsReachTheServerAndFailuresCarryTheStatus() throws Exception {
        NetworkClient client = NetworkClient.getDefault();
        assertEquals("GET a=1 b ", client.get(base + "/echo", Collections.singletonMap("a", "1 b"), null));
        assertEquals("POST null x=1&y=2", client.post(base + "/echo",
                Arrays.asList(Pair.create("x", "1"), Pair.create("y", "2"))));
        assertEquals("POST null {\"k\":1}", client.post(base + "/echo", "{\"k\":1}".getBytes("UTF-8"), true,
                "application/json", false));
        try {
            client.get(base + "/busy");
            fail();
        } catch (HttpResponseException e) {
            assertEquals(503, e.getStatusCode());
        }
    }
}
