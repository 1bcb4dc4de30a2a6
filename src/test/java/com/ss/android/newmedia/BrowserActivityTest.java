/*
 * Builds the in-app browser from an intent carrying a local URL, a title and a JSON header map.
 * The test then works the browser's WebView through Robolectric's shadow, which records loaded
 * URLs, headers and evaluated JavaScript instead of running pages. The bridge test drives a
 * two-step handshake. A dispatch link makes the browser ask the page for its queue, and a
 * setresult link hands the queue back as Base64 JSON. The main looper is then idled so the posted
 * callbacks run. The error test calls the WebViewClient's error hook directly.
 */
package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebViewClient;

import com.ss.android.common.util.StatusBarHelper;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The in-app browser opens the page its intent names, with the intent's title and headers; the
 * page's bridge calls (bytedance:// links) reach the app's bridge, which answers through their
 * callbacks and changes the browser page as they ask; a page that fails to load shows the app's
 * error page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static BrowserActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.setData(Uri.parse("http://127.0.0.1/help.html"));
        intent.putExtra("title", "Help");
        // A JSON object whose keys become extra HTTP headers on the page load, as the X-From check
        // shows.
        intent.putExtra("wap_headers", "{\"X-From\":\"app\"}");
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void opensThePageGivenByTheIntent() {
        BrowserActivity activity = open();

        assertEquals("http://127.0.0.1/help.html", shadowOf(activity.mWebView).getLastLoadedUrl());
        assertEquals("app", shadowOf(activity.mWebView).getLastAdditionalHttpHeaders().get("X-From"));
        assertEquals("Help", activity.mTitleView.getText().toString());
    }

    @Test
    public void aPagesBridgeCallGetsItsCallback() {
        BrowserActivity activity = open();
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();

        // the page tells the bridge it has calls queued: the bridge fetches them
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "bytedance://dispatch_message/"));
        // The shadow keeps only the last evaluated script, so each check has to follow the step
        // that produced it.
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue()", shadowOf(activity.mWebView).getLastEvaluatedJavascript());
        // Two calls: statusBar has a callback id and gets an answer; backButton has none, so only
        // its effect on the back button is checked.
        String queue = "[{\"__msg_type\":\"call\",\"__callback_id\":\"cb1\",\"func\":\"statusBar\",\"params\":{\"color\":\"black\"}},"
                + "{\"__msg_type\":\"call\",\"func\":\"backButton\",\"params\":{\"icon\":\"close\"}}]";
        assertTrue(client.shouldOverrideUrlLoading(activity.mWebView, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        // The calls are handled on the main thread; idling runs them before the last script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The statusBar answer's code is 1 where immersive mode is supported and 0 otherwise.
        int code = StatusBarHelper.isImmersiveSupported() ? 1 : 0;
        assertEquals("javascript:ToutiaoJSBridge._handleMessageFromToutiao({\"__msg_type\":\"callback\","
                + "\"__callback_id\":\"cb1\",\"__params\":{\"code\":" + code + "}})",
                shadowOf(activity.mWebView).getLastEvaluatedJavascript());
        // The "close" icon swaps the back button's text for the close string.
        assertEquals(activity.getString(R.string.browser_close), activity.mBackBtn.getText().toString());
        // The bridge links are consumed by the browser, not handed on as activities.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorPage() {
        BrowserActivity activity = open();
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        client.onReceivedError(activity.mWebView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://127.0.0.1/help.html");

        // The tips view is found inside the WebView, so the error page is shown within it.
        assertEquals(View.VISIBLE, activity.mWebView.findViewById(R.id.tips).getVisibility());
    }
}
