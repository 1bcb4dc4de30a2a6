/*
 * Tests JsBridge on a bare activity and a Robolectric WebView, with appData() supplying app data
 * whose host is ready and whose events do nothing. fetch() hands the bridge a setresult link
 * carrying a Base64 JSON queue. It then idles the main looper so the posted handling runs, and
 * returns the last script the WebView evaluated, which is the bridge's reply. Calls marked
 * "JSSDK":2 are checked against the rights the page was granted. The config call asks the local
 * server's js_sdk config for the page's domain and grants the calls it lists.
 */
package com.ss.android.newmedia.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.newmedia.AbstractAppData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The page's bridge: its queued calls are parsed, checked against the page's rights and answered. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    private WebView webView;
    private JsBridge bridge;
    @Rule
    public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** The app's data with its host ready (the app's events do nothing). */
    public static AbstractAppData appData() {
        return new AbstractAppData(null, null, null) {
            @Override
            public boolean isHostReady() {
                return true;
            }

            @Override
            public boolean handlesRedBadge(Activity a) {
                return false;
            }

            @Override
            public void onAccountRefresh(boolean success, int error) {
            }

            @Override
            public void onAppLogReady() {
            }

            @Override
            public void onUpdateFinished() {
            }
        };
    }

    @Before
    public void setUp() {
        // A plain activity is enough to give the bridge a context and the clipboard service.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        bridge = new JsBridge(appData(), activity);
        // Replies are written by evaluating script on this WebView, which the shadow records.
        bridge.setWebView(webView);
    }

    private String fetch(String queue) {
        bridge.handleBridgeUrl("bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Handling is posted to the main thread, so idling runs it before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void aQueuedCallIsAnsweredThroughItsCallback() {
        bridge.handleBridgeUrl("bytedance://dispatch_message/");
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue()", shadowOf(webView).getLastEvaluatedJavascript());

        String answer = fetch("[{\"__msg_type\":\"call\",\"__callback_id\":\"cb1\",\"func\":\"isAppInstalled\","
                + "\"params\":{\"pkg_name\":\"" + activity.getPackageName() + "\"}}]");
        assertEquals("javascript:ToutiaoJSBridge._handleMessageFromToutiao("
                + "{\"__msg_type\":\"callback\",\"__callback_id\":\"cb1\",\"__params\":{\"installed\":1}})", answer);
    }

    @Test
    public void aPageWithTheNewSdkIsRefusedAMethodItWasNotGranted() {
        String answer = fetch("[{\"__msg_type\":\"call\",\"__callback_id\":\"cb2\",\"func\":\"copyToClipboard\","
                + "\"params\":{\"content\":\"secret\"},\"JSSDK\":2}]");
        assertEquals("javascript:ToutiaoJSBridge._handleMessageFromToutiao("
                + "{\"__msg_type\":\"callback\",\"__callback_id\":\"cb2\",\"__params\":{\"code\":-1}})", answer);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNull(clipboard.getPrimaryClip());
    }

    @Test
    public void aPageGrantedACallByItsConfigMayMakeIt() throws Exception {
        FeedTestServer.responders.put("/client_auth/js_sdk/config/v1/", q -> "{\"message\":\"success\",\"data\":{\"call\":"
                + ("127.0.0.1".equals(q.getQueryParameter("partner_domain")) ? "[\"copyToClipboard\"]" : "[]") + "}}");
        // Gives the page a URL on the test server, whose host is the domain the config check
        // matches.
        webView.loadUrl(FeedTestServer.host() + "/page/1/");
        fetch("[{\"__msg_type\":\"call\",\"__callback_id\":\"cb3\",\"func\":\"config\",\"params\":{\"client_id\":\"c3\"},\"JSSDK\":2}]");
        // The config reply follows a network round trip, so it is polled; String.valueOf copes
        // with there being no script yet.
        assertTrue(FeedTestServer.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"cb3\",\"__params\":{\"code\":1}")));

        String answer = fetch("[{\"__msg_type\":\"call\",\"__callback_id\":\"cb4\",\"func\":\"copyToClipboard\","
                + "\"params\":{\"content\":\"shared\"},\"JSSDK\":2}]");
        // With copyToClipboard granted, the same kind of call now succeeds with code 1 and the
        // text reaches the clipboard.
        assertTrue(answer, answer.contains("\"cb4\",\"__params\":{\"code\":1}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shared", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
