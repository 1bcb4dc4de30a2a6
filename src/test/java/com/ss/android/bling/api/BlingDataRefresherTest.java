package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.download.StickerPreloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlingDataRefresherTest {
    private static HttpServer server;

    /** Up before the app's start, which builds the API client on the setting "bling.api.base_url". */
    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/template", exchange -> {
            byte[] answer = ("{\"code\":0,\"data\":{\"templates\":["
                    + "{\"id\":\"t1\",\"assets\":[\"http://127.0.0.1:1/stickers/a.png\",\"http://127.0.0.1:1/stickers/b.png\"]},"
                    + "{\"id\":\"t2\",\"assets\":[]},"
                    + "{\"id\":\"t3\",\"assets\":[\"http://127.0.0.1:1/stickers/c.png\"]}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("bling.api.base_url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("bling.api.base_url");
        server.stop(0);
    }

    @Test
    public void refreshedTemplatesAreKeptAndTheirAssetsQueuedForPreload() throws Exception {
        // the app's start refreshes the templates with the beans it registered
        AppModel appModel = BeanManager.getInstance().getBean("app_model");
        StickerPreloadService preload = BeanManager.getInstance().getBean("download_kit");

        long end = System.currentTimeMillis() + 10000;
        while ((preload.pendingUrls == null || preload.pendingUrls.size() < 3) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        NTemplateResponse kept = appModel.getCustomProperty(AppModel.Property.Templates,
                new NTemplateResponse.TemplateStringer());
        assertEquals(3, kept.data.templates.size());
        ArrayList<String> queued = new ArrayList<>(preload.pendingUrls);
        assertEquals(3, queued.size());
        assertEquals("http://127.0.0.1:1/stickers/c.png", queued.get(2));
    }
}
