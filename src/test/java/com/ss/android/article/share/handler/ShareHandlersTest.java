package com.ss.android.article.share.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.common.applog.AppLog;
import com.sun.net.httpserver.HttpServer;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareHandlersTest {

    private static BaseShareContent content(String title, String text, String url) {
        BaseShareContent content = new BaseShareContent();
        content.setTitle(title);
        content.setText(text);
        content.setTargetUrl(url);
        return content;
    }

    @Test
    public void systemShareHandsTheTextToTheShareSheet() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new SystemShareHandler(app).share(content("Title", "Read this http://a.example/1", null)));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read this http://a.example/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // no text, no share sheet
        assertFalse(new SystemShareHandler(app).share(content("Title", "", "http://a.example/1")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copyLinkCopiesTheUrlElseTheText() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        assertTrue(new CopyLinkHandler(app).share(content("Page", "some text", "http://a.example/2")));
        assertEquals("http://a.example/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(new CopyLinkHandler(app).share(content(null, "some text", null)));
        assertEquals("some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bothWeChatTargetsShareUnderTheOneAppId() {
        ShareConfig.setAppId("wx0123");
        assertEquals("wx0123", ShareConfig.getAppId(ShareAction.wx));
        assertEquals("wx0123", ShareConfig.getAppId(ShareAction.wxtimeline));
        assertNull(ShareConfig.getAppId(ShareAction.qq));
        assertTrue(ShareConfig.isConfigured());

        ShareConfig.setAppId("");
        assertFalse(ShareConfig.isConfigured());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void textShareReadsThePageWhileTheLoadingDialogShowsThenOpensTheShareSheet() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] out = "<html><body>The page</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            assertTrue(new LoadingDialogHandler(activity).share(content("Title", "Read this", url)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            Intent chooser = null;
            for (int i = 0; i < 200 && chooser == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                chooser = shadowOf(activity).getNextStartedActivity();
            }
            assertFalse(dialog.isShowing());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/html", send.getType());
            assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Read this\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("<html><body>The page</body></html>", send.getStringExtra(Intent.EXTRA_HTML_TEXT));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void weChatShareWithoutTheAppFailsAndReportsTheSignatureCheck() throws Exception {
        final JSONArray events = new JSONArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                JSONObject body = new JSONObject(new String(readAll(new GZIPInputStream(exchange.getRequestBody())), "UTF-8"));
                JSONArray batch = body.getJSONArray("event");
                for (int i = 0; i < batch.length(); i++) {
                    events.put(batch.get(i));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] out = "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppLog.setLogHost("http://127.0.0.1:" + server.getAddress().getPort());
            ShareConfig.setAppId("wx0123");
            WeChatShareHandler handler = WeChatShareHandler.getInstance(app, false);
            handler.setScene(false);
            assertFalse(handler.share(content("Title", "Read this", "http://a.example/3")));

            assertTrue(AppLog.getInstance(app).flush());
            JSONObject check = null;
            for (int i = 0; i < events.length(); i++) {
                if ("wei_share_check".equals(events.getJSONObject(i).optString("tag"))) {
                    check = events.getJSONObject(i).getJSONObject("extra");
                }
            }
            // WeChat's own check of its app's signature ran (the app is not installed here)
            assertEquals("validateAppSignature failure", check.getString("validateAppSignatureResult"));
            assertEquals("wx0123", check.getString("wxAppId"));
        } finally {
            ShareConfig.setAppId("");
            server.stop(0);
        }
    }
}
