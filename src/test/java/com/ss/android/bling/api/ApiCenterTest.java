package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lorriren.model.util.RetrofitHelper;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCenterTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + body.toString("UTF-8"));
            byte[] answer = (exchange.getRequestURI().getPath().equals("/template")
                    ? "{\"code\":0,\"data\":{\"templates\":[{\"id\":\"t1\",\"preview\":\"p.png\","
                    + "\"assets\":[\"a/stickers/1.png\"]}]}}"
                    : "{\"code\":0,\"message\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void templatesAndPushTokenGoThroughTheCameraApi() {
        ApiCenter api = new ApiCenter("http://127.0.0.1:" + server.getAddress().getPort(), new OkHttpClient());

        NTemplateResponse templates = RetrofitHelper.execute(api.getTemplates());
        assertEquals("p.png", templates.find("t1").preview);
        assertEquals("a/stickers/1.png", templates.find("t1").assets.get(0));

        assertEquals("ok", RetrofitHelper.execute(api.updatePushToken("mi", "a b")).message);
        assertEquals("GET /template ", requests.get(0));
        assertEquals("PUT /push/token channel=mi&token=a+b", requests.get(1));
    }
}
