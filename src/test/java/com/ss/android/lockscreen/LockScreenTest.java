package com.ss.android.lockscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.UrlUtils;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.settings.LockscreenSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/data/stream/tt_sl/app_setting/v1/",
                "{\"message\":\"success\",\"lockscreen_setting\":{\"is_lockscreen_enable\":true}}");
        answer("/data/stream/tt_sl/app_list/v1/", "{\"message\":\"success\"}");
        answer("/auth/access/device/",
                "{\"message\":\"success\",\"data\":{\"access_token\":\"t1\",\"expires_in\":7200}}");
        answer("/data/stream/v3/", "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + "{\"title\":\"Rain expected tonight\",\"group_id\":7,\"item_id\":8}]}");
        server.start();
        UrlUtils.setApiHost("127.0.0.1:" + server.getAddress().getPort());
    }

    private void answer(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] reply = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void enabledLockScreenShowsTheServersNews() throws Exception {
        // The app's start set the lock screen going (its network client, its settings refresh) before
        // this test's server was up: the refresh's next tick asks the server
        Field task = LockscreenSettings.class.getDeclaredField("refreshTask");
        task.setAccessible(true);
        ((TimerTask) task.get(null)).run();
        for (int i = 0; i < 100 && !LockscreenManager.isLockscreenEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(LockscreenManager.isLockscreenActive());

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            shown = hasText(activity.getWindow().getDecorView(), "Rain expected tonight");
            Thread.sleep(50);
        }
        assertTrue(shown);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
