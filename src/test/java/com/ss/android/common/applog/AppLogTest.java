package com.ss.android.common.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    private HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                InputStream in = new GZIPInputStream(exchange.getRequestBody());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                JSONObject body = new JSONObject(bos.toString("UTF-8"));
                body.put("path", exchange.getRequestURI().getPath());
                synchronized (requests) {
                    requests.add(body);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        AppLog.setInstallHost(host);
        AppLog.setLogHost(host);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void registerTakesTheServersDeviceAndInstallIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppLog appLog = AppLog.getInstance(context);

        answer = "{\"device_id\":0,\"install_id\":0}";
        assertFalse(appLog.register());

        answer = "{\"device_id\":12345,\"install_id\":67890}";
        assertTrue(appLog.register());
        assertEquals("12345", AppLog.getDeviceId());
        assertEquals("67890", AppLog.getInstallId());

        JSONObject request = requests.get(1);
        assertEquals("/service/2/device_register/", request.getString("path"));
        assertFalse(request.getJSONObject("header").optString("openudid").isEmpty());

        StringBuilder url = new StringBuilder("http://example.test/api?x=1");
        AppLog.appendCommonParams(url);
        assertTrue(url.toString().contains("&iid=67890&device_id=12345"));
    }

    @Test
    public void eventsAreSentInABatchAndKeptUntilAccepted() throws Exception {
        AppLog appLog = AppLog.getInstance(RuntimeEnvironment.getApplication());
        // events other tests recorded in this process are sent first
        answer = "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}";
        appLog.flush();
        requests.clear();
        AppLog.onEvent("detail", "go_detail", null, 42L, 0L, null);

        answer = "{\"magic_tag\":\"ss_app_log\",\"message\":\"error\"}";
        assertFalse(appLog.flush());
        answer = "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\",\"server_time\":1700000000}";
        assertTrue(appLog.flush());
        // nothing left to send
        assertFalse(appLog.flush());

        assertEquals(2, requests.size());
        // events of earlier tests in this run may go in the same batch
        JSONArray events = requests.get(1).getJSONArray("event");
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("/service/2/app_log/", requests.get(1).getString("path"));
        assertEquals("go_detail", event.getString("tag"));
        assertEquals(42L, event.getLong("value"));
        assertNotNull(appLog.getTimeSync());
        assertEquals(1700000000L, appLog.getTimeSync().getLong("server_time"));
    }
}
