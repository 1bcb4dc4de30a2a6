package com.ss.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.ss.android.account.listener.AccountListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The session the account manager keeps: a platform login request to the account server, its
 * answer taken as the logged-in user and saved, and the server's session-expired answer to the
 * user info request logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {
    private HttpServer server;
    private volatile String answer;
    private final List<String> requests = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private AccountManager2 manager;
    private final AccountListener listener = (success, code) -> codes.add(success ? 0 : code);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().toString());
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
        AccountManager2.init(RuntimeEnvironment.getApplication());
        manager = AccountManager2.getInstance();
        manager.addAccountListener(listener);
    }

    @After
    public void tearDown() {
        manager.removeAccountListener(listener);
        manager.clearSession(false);
        server.stop(0);
    }

    private void waitForAnswer(int before) throws InterruptedException {
        for (int i = 0; i < 500 && codes.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void refreshAndWait() throws InterruptedException {
        int before = codes.size();
        manager.refreshUserInfo(RuntimeEnvironment.getApplication());
        waitForAnswer(before);
    }

    @Test
    public void platformLoginAnswerLogsTheUserInAndIsSaved() throws Exception {
        answer = "{\"message\":\"success\",\"data\":{\"user_id\":42,\"name\":\"ann\",\"screen_name\":\"Ann\","
                + "\"session_key\":\"sk1\",\"mobile\":\"13800000000\",\"media_id\":7,"
                + "\"connects\":[{\"platform\":\"weixin\",\"platform_screen_name\":\"ann_wx\",\"expires_in\":3600}]}}";
        int before = codes.size();
        manager.startPlatformAuth(RuntimeEnvironment.getApplication(), "weixin", "tok", "3600", "uid1");
        waitForAnswer(before);

        assertEquals("/2/auth/sso_callback/v2/?platform=weixin&access_token=tok&expires_in=3600&uid=uid1",
                requests.get(0));
        assertEquals(Integer.valueOf(0), codes.get(codes.size() - 1));
        assertTrue(manager.isLogin);
        assertEquals(42L, manager.userId);
        assertEquals("Ann", manager.screenName);
        assertEquals(7L, manager.mediaId);
        assertTrue(manager.isPlatformLoggedIn("weixin"));
        assertFalse(manager.isPlatformLoggedIn("qzone_sns"));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = manager.appContext.getSharedPreferences("com.ss.spipe_setting", 0);
        assertTrue(prefs.getBoolean("is_login", false));
        assertEquals(42L, prefs.getLong("user_id", 0));
        assertEquals("sk1", prefs.getString("session_key", null));
        assertEquals("weixin", prefs.getString("platforms", null));
    }

    @Test
    public void sessionExpiredAnswerLogsOut() throws Exception {
        answer = "{\"message\":\"success\",\"data\":{\"user_id\":42,\"session_key\":\"sk1\",\"connects\":[]}}";
        refreshAndWait();
        assertTrue(manager.isLogin);

        answer = "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}";
        refreshAndWait();

        assertEquals(Integer.valueOf(R.string.ss_states_fail_session_expire), codes.get(codes.size() - 1));
        assertFalse(manager.isLogin);
        assertEquals(0L, manager.userId);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.appContext.getSharedPreferences("com.ss.spipe_setting", 0).getBoolean("is_login", true));
    }
}
