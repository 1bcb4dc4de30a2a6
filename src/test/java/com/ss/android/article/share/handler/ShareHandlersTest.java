/*
 * Exercises four share handlers against Robolectric's records of started activities, the clipboard
 * and dialogs, using content built by content(). The system handler and the loading-dialog handler
 * both end in a chooser wrapping an ACTION_SEND intent. The loading one first fetches the target
 * URL from FeedTestServer on another thread. The WeChat handler is checked through the app log
 * events it flushes to the same server.
 */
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

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.share.config.ShareConfig;
import com.ss.android.common.applog.AppLog;
import com.ss.android.article.share.entity.BaseShareContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ShareHandlersTest {

    /**
     * Any field may be null, as the copy-link test passes a null title and URL.
     */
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
        // The link sits inside the text and the URL is null: the whole text is shared as it is.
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
        // An empty text gave false even with a URL, and nothing was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copyLinkCopiesTheUrlElseTheText() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // With a URL present the URL is copied and the text is ignored.
        assertTrue(new CopyLinkHandler(app).share(content("Page", "some text", "http://a.example/2")));
        assertEquals("http://a.example/2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without a URL the text is copied instead; the null title does not matter.
        assertTrue(new CopyLinkHandler(app).share(content(null, "some text", null)));
        assertEquals("some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void textShareReadsThePageWhileTheLoadingDialogShowsThenOpensTheShareSheet() throws Exception {
        FeedTestServer.start();
        FeedTestServer.answers.put("/page", "<html><body>The page</body></html>");
        try {
            // A plain activity gives the handler a window for its loading dialog.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = FeedTestServer.host() + "/page";
            // share returns true at once while the page is still being read, so the dialog is
            // showing just after.
            assertTrue(new LoadingDialogHandler(activity).share(content("Title", "Read this", url)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            // A one-slot array lets the polling lambda keep the intent it found.
            Intent[] chooser = new Intent[1];
            FeedTestServer.await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
            // The dialog is gone by the time the chooser starts.
            assertFalse(dialog.isShowing());
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/html", send.getType());
            assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text gains the URL on a new line, and the fetched page goes in as
            // EXTRA_HTML_TEXT with the type text/html.
            assertEquals("Read this\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("<html><body>The page</body></html>", send.getStringExtra(Intent.EXTRA_HTML_TEXT));
        } finally {
            FeedTestServer.stop();
        }
    }

    @Test
    public void weChatShareWithoutTheAppFailsAndReportsTheSignatureCheck() throws Exception {
        FeedTestServer.start();
        FeedTestServer.answers.put("/service/2/app_log/", "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Points the log host at the server, so the flush below uploads there and events() can
            // list what arrived.
            AppLog.setLogHost(FeedTestServer.host());
            // Set for the check's wxAppId and reset to empty in finally, so later tests do not see
            // it.
            ShareConfig.setAppId("wx0123");
            WeChatShareHandler handler = WeChatShareHandler.getInstance(app, false);
            handler.setScene(false);
            // WeChat is not installed here, so share returns false.
            assertFalse(handler.share(content("Title", "Read this", "http://a.example/3")));

            assertTrue(AppLog.getInstance(app).flush());
            JSONObject check = null;
            // The last matching event wins; if none arrived, check stays null and the assertion
            // below fails with a NullPointerException.
            for (JSONObject event : FeedTestServer.events()) {
                if ("wei_share_check".equals(event.optString("tag"))) {
                    check = event.getJSONObject("extra");
                }
            }
            // WeChat's own check of its app's signature ran (the app is not installed here)
            assertEquals("validateAppSignature failure", check.getString("validateAppSignatureResult"));
            assertEquals("wx0123", check.getString("wxAppId"));
        } finally {
            ShareConfig.setAppId("");
            FeedTestServer.stop();
        }
    }
}
