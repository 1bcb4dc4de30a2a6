/*
 * Feeds single bridge calls to ArticleJsBridge the way a page's script would, through its
 * fetch-queue URL, and reads the answer the bridge evaluates back into the WebView. setUp wires
 * the bridge to a fresh WebView and to a ShareHandler that records what reaches it in handled and
 * shared. call first loads a page address, so the bridge judges each call against that page, then
 * decodes the callback's parameters. The tests cover the share calls, the refusal of non-numeric
 * ids, the panel events delivered through AppData.panelListeners, and the codes a page from
 * another site receives.
 */
package com.ss.android.article.base.feature.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.share.entity.BaseShareContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The article page's bridge: the app-level calls a page makes (the share panel of an item, sharing
 * the page, the panel's dislike and refresh, the login state) do their work on the app's side, and a
 * page from another site is refused the calls it was not granted.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJsBridgeTest {
    /**
     * A local asset address of the article page; calls made while this page is loaded count as the
     * app's own page.
     */
    private static final String ARTICLE_PAGE = "file:///android_asset/article/index.html?item_id=42";

    private WebView webView;
    private ArticleJsBridge bridge;
    private AppData app;
    /**
     * Filled by the stub ShareHandler in call order, so a test can compare the whole sequence of
     * panel and pgc requests at once.
     */
    private final List<String> handled = new ArrayList<>();
    private BaseShareContent shared;
    /**
     * Numbers the calls so that each one gets a distinct callback id: cb1, cb2, and so on.
     */
    private int calls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        app = AppData.getInstance();
        bridge = new ArticleJsBridge(app, activity);
        bridge.setWebView(webView);
        // The recording ShareHandler is registered here; the share tests rely on the bridge
        // forwarding sharePanel, share_pgc and shareInfo into it.
        bridge.setImageLoader(new ShareHandler() {
            @Override
            public void setItemIdWithSource(long itemId, String fromPage) {
                handled.add("panel " + itemId + " " + fromPage);
            }

            @Override
            public void setItemId(long itemId) {
                handled.add("pgc " + itemId);
            }

            @Override
            public void share(BaseShareContent content) {
                shared = content;
            }
        });
    }

    /** Runs one call of the page at the given address; returns the page's answer (null if none). */
    private JSONObject call(String page, String func, String params) throws Exception {
        webView.loadUrl(page);
        // The last script before the call is remembered; if the script is unchanged afterwards,
        // the bridge sent no answer and call returns null.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        // The queue is a JSON array holding one message of type call, base64-encoded with NO_WRAP
        // so that no line breaks enter the URL; for example, the first call made in a test gets
        // callback id cb1.
        String queue = "[{\"__msg_type\":\"call\",\"__callback_id\":\"cb" + (++calls) + "\",\"func\":\"" + func + "\",\"params\":"
                + params + "}]";
        bridge.handleBridgeUrl("bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(queue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Answers are posted to the main looper, so the looper is idled before the WebView's last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null || js.equals(before)) {
            return null;
        }
        String prefix = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(";
        assertEquals(prefix, js.substring(0, prefix.length()));
        // The answer is the argument of the page-side handler call: the prefix and the closing
        // parenthesis are stripped, the JSON is parsed, and its __params object, which holds code,
        // is returned.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1)).getJSONObject("__params");
    }

    @Test
    public void thePagesShareCallsReachTheShareHandler() throws Exception {
        assertEquals(1, call(ARTICLE_PAGE, "sharePanel", "{\"id\":\"77\",\"type\":\"pgc_profile\"}").getInt("code"));
        assertEquals(1, call(ARTICLE_PAGE, "share_pgc", "{\"id\":78}").getInt("code"));
        assertEquals(List.of("panel 77 pgc_profile", "pgc 78"), handled);

        call(ARTICLE_PAGE, "shareInfo", "{\"title\":\"Rain\",\"desc\":\"\",\"url\":\"http://news.example/a\","
                + "\"image\":\"http://img.example/a.png\"}");
        // The title comes back wrapped in 【 】, and since desc is empty, the share text is the url.
        assertEquals("【Rain】", shared.getTitle());
        assertEquals("http://news.example/a", shared.getText());
        assertEquals("http://news.example/a", shared.getTargetUrl());
    }

    @Test
    public void anIdThatIsNoNumberOpensNoPanel() throws Exception {
        // Neither 1.5 nor abc is a whole number, so the bridge answers code 0 and never reaches
        // the handler.
        assertEquals(0, call(ARTICLE_PAGE, "sharePanel", "{\"id\":\"1.5\"}").getInt("code"));
        assertEquals(0, call(ARTICLE_PAGE, "share_pgc", "{\"id\":\"abc\"}").getInt("code"));
        assertEquals(List.of(), handled);
    }

    @Test
    public void thePanelsDislikeAndRefreshReachTheFeed() throws Exception {
        List<String> events = new ArrayList<>();
        AppData.PanelActionListener listener = new AppData.PanelActionListener() {
            @Override
            public void onPanelDislike(long cellRefId, boolean needDislikeTips) {
                events.add("dislike " + cellRefId + " " + needDislikeTips);
            }

            @Override
            public void onPanelRefresh(long cellRefId) {
                events.add("refresh " + cellRefId);
            }
        };
        // The listener goes into the shared AppData list and is removed in finally, so it cannot
        // receive events from other tests.
        app.panelListeners.add(listener);
        try {
            call(ARTICLE_PAGE, "panelDislike", "{\"id\":5,\"category\":\"news\"}");
            call(ARTICLE_PAGE, "panelClose", "{\"id\":6,\"category\":\"news\"}");
            call(ARTICLE_PAGE, "panelRefresh", "{\"id\":7,\"category\":\"news\"}");
            call(ARTICLE_PAGE, "panelDislike", "{\"id\":8,\"category\":\"\"}");
        } finally {
            app.panelListeners.remove(listener);
        }
        // panelDislike sets needDislikeTips to true and panelClose sets it to false; the dislike
        // with an empty category produces no event, so only three entries appear.
        assertEquals(List.of("dislike 5 true", "dislike 6 false", "refresh 7"), events);
    }

    @Test
    public void aPageOfAnotherSiteGetsOnlyThePublicCalls() throws Exception {
        String other = "http://other.example/page";
        // From another site, is_login is still answered with code 0, while sharePanel is refused
        // with -1 and reaches no handler.
        assertEquals(0, call(other, "is_login", "{}").getInt("code"));
        assertEquals(-1, call(other, "sharePanel", "{\"id\":77}").getInt("code"));
        assertEquals(List.of(), handled);
        assertNull(shared);
    }
}
