package com.ss.android.bling.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ss.android.bling.AppInit;
import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.beans.NetworkMonitor;
import com.ss.android.bling.download.StickerPreloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlingDataRefresherTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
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
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The beans the app's start registers, unless it already did. */
    private static <T extends solid.bean.Bean> T bean(String name, T bean) {
        BeanManager beans = BeanManager.getInstance();
        if (beans.findBean(name) == null) {
            beans.registerBean(BeanManager.BeanScope.App, name, bean);
        }
        return beans.getBean(name);
    }

    @Test
    public void refreshedTemplatesAreKeptAndTheirAssetsQueuedForPreload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInit.instance = new AppInit(app);
        AppModel appModel = bean("app_model", new AppModel(app, 1));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        if (BeanManager.getInstance().findBean("api") == null) {
            BeanManager.getInstance().registerBean(BeanManager.BeanScope.App, "api", new ApiCenter(base, new OkHttpClient()));
        }
        bean("network_monitor", new NetworkMonitor(app));
        StickerPreloadService preload = bean("download_kit", new StickerPreloadService());

        BlingDataRefresher.refreshTemplates();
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
