/*
 * Tests AppLog's device registration, its common URL parameters and its batched event upload
 * against FeedTestServer. Before each test, both the install host and the log host point at the
 * server, so register and flush reach the REGISTER and LOG paths. The device and install ids are
 * static fields shared by the process, so the init test saves and restores them by reflection. The
 * batch test first flushes events that other tests left pending.
 */
package com.ss.android.common.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ss.android.article.base.feature.FeedTestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    private static final String REGISTER = "/service/2/device_register/";
    private static final String LOG = "/service/2/app_log/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        AppLog.setInstallHost(FeedTestServer.host());
        AppLog.setLogHost(FeedTestServer.host());
    }

    @Test
    public void registerTakesTheServersDeviceAndInstallIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppLog appLog = AppLog.getInstance(context);

        FeedTestServer.answers.put(REGISTER, "{\"device_id\":0,\"install_id\":0}");
        // A reply with zero ids counts as a failed registration and returns false.
        assertFalse(appLog.register());

        FeedTestServer.answers.put(REGISTER, "{\"device_id\":12345,\"install_id\":67890}");
        // Nonzero ids are accepted and read back as the strings "12345" and "67890".
        assertTrue(appLog.register());
        assertEquals("12345", AppLog.getDeviceId());
        assertEquals("67890", AppLog.getInstallId());

        // get(1) is the second register request, the accepted one. Its header must carry non-empty
        // openudid and clientudid values.
        JSONObject request = new JSONObject(FeedTestServer.body(FeedTestServer.requestsTo(REGISTER).get(1)));
        assertFalse(request.getJSONObject("header").optString("openudid").isEmpty());
        assertFalse(request.getJSONObject("header").optString("clientudid").isEmpty());

        StringBuilder url = new StringBuilder("http://example.test/api?x=1");
        AppLog.appendCommonParams(url);
        // The ids are appended after the existing "x=1" query, iid first, then device_id.
        assertTrue(url.toString().contains("&iid=67890&device_id=12345"));
    }

    @Test
    public void theStartsCallsOfInitRegisterTheDeviceOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppLog.getInstance(context);
        // sDeviceId and sInstallId are private static fields, reached by reflection and made
        // accessible.
        Field device = AppLog.class.getDeclaredField("sDeviceId");
        Field install = AppLog.class.getDeclaredField("sInstallId");
        device.setAccessible(true);
        install.setAccessible(true);
        // The prior values are kept so the finally block can restore them for later tests.
        Object deviceBefore = device.get(null);
        Object installBefore = install.get(null);
        try {
            // a new device: no ids yet; the start calls init from AppDataBase, AppLogManager and AppHelpers
            device.set(null, "");
            // Empty ids make the device look new, so init must register.
            install.set(null, "");
            FeedTestServer.answers.put(REGISTER, "{\"device_id\":281,\"install_id\":282}");
            AppLog.init(context);
            // A second init call, as the start makes it from several places, must not send a
            // second register request.
            AppLog.init(context);
            assertTrue(FeedTestServer.await(() -> "282".equals(AppLog.getInstallId())));
            // After the ids arrive, a further 300 ms gives any duplicate register request time to
            // reach the server before the count.
            Thread.sleep(300);
            assertEquals(1, FeedTestServer.requestsTo(REGISTER).size());
            assertEquals("281", AppLog.getDeviceId());
        } finally {
            device.set(null, deviceBefore);
            install.set(null, installBefore);
        }
    }

    @Test
    public void eventsAreSentInABatchAndKeptUntilAccepted() throws Exception {
        AppLog appLog = AppLog.getInstance(RuntimeEnvironment.getApplication());
        // events other tests recorded in this process are sent first
        FeedTestServer.answers.put(LOG, "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}");
        // With a success answer this sends what is already pending. Clearing the requests then
        // leaves only this test's uploads to count.
        appLog.flush();
        FeedTestServer.requests.clear();
        AppLog.onEvent("detail", "go_detail", null, 42L, 0L, null);

        FeedTestServer.answers.put(LOG, "{\"magic_tag\":\"ss_app_log\",\"message\":\"error\"}");
        // An "error" message makes flush return false and keeps the events for the next flush.
        assertFalse(appLog.flush());
        FeedTestServer.answers.put(LOG, "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\",\"server_time\":1700000000}");
        // A success with server_time returns true and stores that time for getTimeSync.
        assertTrue(appLog.flush());
        // nothing left to send
        assertFalse(appLog.flush());

        // Two requests: the rejected one and the accepted one. The third flush sent nothing.
        assertEquals(2, FeedTestServer.requestsTo(LOG).size());
        // events of earlier tests in this run may go in the same batch
        JSONArray events = new JSONObject(FeedTestServer.body(FeedTestServer.requestsTo(LOG).get(1))).getJSONArray("event");
        // The last element is this test's event, since events from earlier tests may come before
        // it in the same batch.
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("go_detail", event.getString("tag"));
        assertEquals(42L, event.getLong("value"));
        assertNotNull(appLog.getTimeSync());
        assertEquals(1700000000L, appLog.getTimeSync().getLong("server_time"));
    }
}
