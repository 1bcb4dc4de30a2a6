package com.ss.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private HttpServer server;
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<String> query = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check_version/", exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = reply.get().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        UpdateConfig.checkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/check_version/";
        UpdateHelper.init(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        UpdateConfig.checkUrl = "";
    }

    private static String answer(String message, int versionCode) {
        return "{\"message\":\"" + message + "\",\"data\":{\"update_version_code\":" + versionCode
                + ",\"version\":\"2.0\",\"download_url\":\"http://127.0.0.1/app.apk\",\"pre_download\":1}}";
    }

    @Test
    public void anUpdateIsOnlyANewerVersionThanTheInstalledOne() {
        UpdateHelper checker = UpdateChecker.defaultChecker;
        reply.set(answer("success", 2));
        assertTrue(checker.checkUpdate());
        assertEquals("version_code=1", query.get());
        assertTrue(UpdateManager.getInstance().hasUpdate());
        assertEquals(2, UpdateManager.getInstance().getVersionCode());
        assertTrue(UpdateManager.getInstance().isPreDownloadAllowed());

        reply.set(answer("success", 1));
        assertTrue(checker.checkUpdate());
        assertFalse(UpdateHelper.getInstance().hasUpdate());

        reply.set(answer("error", 5));
        assertFalse(checker.checkUpdate());
        assertFalse(UpdateHelper.getInstance().hasUpdate());
    }
}
