/*
 * Drives the article detail screen under Robolectric against the local FeedTestServer. Each test
 * first registers answers, or responders that build an answer from the query, for the paths the
 * page will ask. It then builds the activity from the intent that openArticle starts and polls
 * with FeedTestServer.await until the asynchronous work shows in the shadow web view, the comment
 * list or the request log. The account host and login state are shared, static state: tests that
 * set them put them back in finally blocks so later tests start logged out with default hosts. The
 * comment and paging tests lay the list out by hand, since nothing draws it.
 */
package com.ss.android.article.base.feature.detail2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.detail2.article.NewArticleDetailFragment;
import com.ss.android.detail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The article's detail screen opened on its intent (a single article by its ids): the page asks the
 * article's detail of the server on 127.0.0.1 and shows the content it answers in the page's web
 * view; its comments are listed under it (the next page at the list's end), the tool bar's comment box posts one more (counted on the
 * bar, with the page's read time; logged out, once after the login), and a picture tapped in the
 * article opens the picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDetailActivityTest {
    /**
     * Brings the local server up around each test; answers, responders, queries and requests are
     * reached statically on FeedTestServer, so the tests fill them before building the activity.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** The path the page asks an article's detail at. */
    private static String full(long groupId) {
        // Both id slots take the group id and the rest is fixed, so for 1001 this gives exactly
        // the path the first test registers by hand.
        return "/article/full/lite/14/1/" + groupId + "/" + groupId + "/0/0/";
    }

    /** The intent the app opens an article with by its ids. */
    private static Intent articleIntent(long groupId) {
        // Group id and item id are given the same value. openArticle is called only for the intent
        // it starts: the shadow application records started activities instead of launching them,
        // so the next one taken is that intent.
        NewDetailActivity.openArticle(RuntimeEnvironment.getApplication(),
                new com.ss.android.article.base.feature.model.Article(groupId, groupId, 0), 0L, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Makes sure the recorded intent is the detail screen's and not one started earlier.
        assertEquals(NewDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void anArticleOpensAndShowsTheContentTheServerGives() throws Exception {
        // The content and article_url of this answer are what the page is expected to pass to
        // loadDataWithBaseURL, checked below as data and base url.
        FeedTestServer.answers.put("/article/full/lite/14/1/1001/1001/0/0/", "{\"message\":\"success\",\"data\":{\"group_id\":1001,\"item_id\":1001,"
                + "\"title\":\"Rain in spring\",\"article_url\":\"http://127.0.0.1/a/1001\","
                + "\"content\":\"<p>It rained all day.</p>\"}}");
        ActivityController<NewDetailActivity> controller =
                Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1001L)).setup();
        NewDetailActivity activity = controller.get();
        NewArticleDetailFragment page = (NewArticleDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertNotNull(page);
        WebView webView = (WebView) page.getView().findViewById(R.id.detail_web_view);
        // The detail arrives asynchronously, so the test waits until the web view has been given
        // data before it reads it.
        FeedTestServer.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("<p>It rained all day.</p>", shown.data);
        assertEquals("http://127.0.0.1/a/1001", shown.baseUrl);
        assertEquals("Rain in spring", activity.getArticleItem().title);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.toolBar.getVisibility());
        assertTrue(activity.getErrorView().getVisibility() != View.VISIBLE);
        // the content shows under the title bar (the window is laid out as on a phone)
        assertTrue(activity.findViewById(R.id.frame).getHeight() > 0);
    }

    private static void serve(long groupId, String content) {
        // Builds the same answer shape as the first test with the title "T" plus the id (1101
        // gives T1101). The content is placed inside a JSON string as it is, so it must hold no
        // double quotes.
        FeedTestServer.answers.put(full(groupId), "{\"message\":\"success\",\"data\":{\"group_id\":" + groupId + ",\"item_id\":" + groupId + ","
                + "\"title\":\"T" + groupId + "\",\"article_url\":\"http://127.0.0.1/a/" + groupId + "\","
                + "\"content\":\"" + content + "\"}}");
    }

    /** The error view's shown retry button (the button with the retry label). */
    private static View retryButton(View view) {
        // Depth-first walk that returns the first shown text view whose text equals the retry
        // label. It gives null while the error view holds no shown retry button yet, which the
        // failed-load test uses as part of its wait condition.
        if (view instanceof android.widget.TextView && view.isShown()
                && view.getContext().getString(R.string.label_retry).contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = retryButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView pageWebView(NewDetailActivity activity) {
        // Looks the detail fragment up in the frame on every call, so it works for each of the
        // several activities a test builds.
        NewArticleDetailFragment page = (NewArticleDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        return (WebView) page.getView().findViewById(R.id.detail_web_view);
    }

    @Test
    public void anArticleReadOnceOpensAgainFromTheLocalStore() throws Exception {
        serve(1101L, "<p>Kept</p>");
        NewDetailActivity first = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1101L)).setup().get();
        FeedTestServer.await(() -> shadowOf(pageWebView(first)).getLastLoadDataWithBaseURL() != null);
        // Exactly one request shows that the first page asked the server.
        assertEquals(1, FeedTestServer.requestsTo(full(1101L)).size());

        // the server now fails: the second page shows what the first one stored
        FeedTestServer.answers.remove(full(1101L));
        // Same intent as the first page, so the second page must find what the first one stored.
        NewDetailActivity second = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1101L)).setup().get();
        WebView webView = pageWebView(second);
        FeedTestServer.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Kept</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("T1101", second.getArticleItem().title);
        // The count is still one, so the second page's content came from the local store and not
        // from a repeated request.
        assertEquals("the stored detail is not asked again", 1, FeedTestServer.requestsTo(full(1101L)).size());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWhoseRetryLoadsThePage() throws Exception {
        // No answer is registered for 1202, so the request fails, as after the removal in the
        // previous test.
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1202L)).setup().get();
        // Waits for all three conditions, because the retry button can appear after the error view
        // itself turns visible.
        FeedTestServer.await(() -> !FeedTestServer.requestsTo(full(1202L)).isEmpty()
                && activity.getErrorView().getVisibility() == View.VISIBLE && retryButton(activity.getErrorView()) != null);
        assertEquals(View.VISIBLE, activity.getErrorView().getVisibility());
        WebView webView = pageWebView(activity);
        // The failure put nothing into the web view.
        assertEquals(null, shadowOf(webView).getLastLoadDataWithBaseURL());

        // The answer is registered before the click, so the retry's request gets content.
        serve(1202L, "<p>Back</p>");
        // Counted before the click, so the increase checked below proves the retry made its own
        // request.
        int asked = FeedTestServer.requestsTo(full(1202L)).size();
        retryButton(activity.getErrorView()).performClick();
        FeedTestServer.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(FeedTestServer.requestsTo(full(1202L)).size() > asked);
        assertEquals("<p>Back</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(activity.getErrorView().getVisibility() != View.VISIBLE);
    }

    /** The page's comment list, laid out on a screen of its own. */
    private static android.widget.ListView commentList(NewDetailActivity activity) {
        // Measures and lays the list out at 480 by 1600 on every call. Nothing draws it in the
        // test, and a ListView creates its child rows only during layout, so getChildCount counts
        // the rows that fit in that area.
        NewArticleDetailFragment page = (NewArticleDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        android.widget.ListView list = (android.widget.ListView) page.getView().findViewById(R.id.detail_comment_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void anArticlesCommentsAreListedAndItsCommentBoxPostsOneMore() throws Exception {
        serve(1401L, "<p>Snow</p>");
        // The total_number of 2 is what the tool bar's comment count is checked against.
        FeedTestServer.answers.put("/article/v1/tab_comments/", "{\"message\":\"success\",\"total_number\":2,\"has_more\":false,\"data\":["
                + "{\"cell_type\":1,\"comment\":{\"id\":81,\"text\":\"Cold!\",\"user_name\":\"Ann\"}},"
                + "{\"cell_type\":1,\"comment\":{\"id\":82,\"text\":\"Lovely\",\"user_name\":\"Bo\"}}]}");
        FeedTestServer.answers.put("/2/data/post_message/", "{\"message\":\"success\",\"data\":{\"id\":83,\"text\":\"Me too\",\"user_name\":\"Cy\"}}");
        // Points the account's requests at the local server; the finally block sets the hosts back
        // to null.
        com.ss.android.account.AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
        com.ss.android.account.AccountManager2 account = com.ss.android.account.AccountManager2.getInstance();
        // Logged in directly, so posting needs no login screen; this is undone in the finally
        // block.
        account.isLogin = true;
        try {
            NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1401L)).setup().get();
            assertTrue(FeedTestServer.await(() -> commentList(activity).getChildCount() == 2));
            // The comments are asked for by the article's group id.
            assertEquals("1401", FeedTestServer.queries.get("/article/v1/tab_comments/").getQueryParameter("group_id"));
            // The log holds each request as a string with its path and query, so this finds the
            // article information request for this group.
            assertTrue(FeedTestServer.await(() -> FeedTestServer.requests.stream().anyMatch(r -> r.contains("/2/article/information/") && r.contains("group_id=1401"))));
            assertEquals("Cold!", ((android.widget.TextView) commentList(activity).getChildAt(0).findViewById(R.id.content)).getText().toString());
            assertEquals(2, activity.toolBar.commentCount);

            // the tool bar's comment box posts the comment, with how long the page was read
            activity.findViewById(R.id.write_comment_layout).performClick();
            android.app.Dialog box = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) box.findViewById(com.ss.android.article.base.R.id.ss_share_text)).setText("Me too");
            box.findViewById(com.ss.android.article.base.R.id.publish_btn).performClick();
            // 3 is the 2 listed comments plus the posted one.
            assertTrue(FeedTestServer.await(() -> activity.toolBar.commentCount == 3));
            android.net.Uri form = FeedTestServer.queries.get("/2/data/post_message/");
            assertEquals("1401", form.getQueryParameter("group_id"));
            assertEquals("Me too", form.getQueryParameter("text"));
            // staytime_ms must be a non-negative read time, and must not equal 1401, the group id
            // of this page.
            long stay = Long.parseLong(form.getQueryParameter("staytime_ms"));
            assertTrue("read time, not the group id: " + stay, stay >= 0 && stay != 1401L);
            // The posted comment is shown at the top of the list.
            assertEquals("Me too", ((android.widget.TextView) commentList(activity).getChildAt(0).findViewById(R.id.content)).getText().toString());
        } finally {
            account.isLogin = false;
            com.ss.android.account.AccountManager2.setHosts(null, null);
        }
    }

    @Test
    public void theCommentListsEndAsksTheNextPage() throws Exception {
        serve(1403L, "<p>Hail</p>");
        // Builds each page from the offset: offset 0 gives C0 to C19 with has_more true, and
        // offset 20 gives C20 and C21 (capped at 22) with has_more false.
        FeedTestServer.responders.put("/article/v1/tab_comments/", uri -> {
            int offset = Integer.parseInt(uri.getQueryParameter("offset"));
            StringBuilder rows = new StringBuilder();
            for (int i = offset; i < Math.min(22, offset + 20); i++) {
                rows.append(i > offset ? "," : "").append("{\"cell_type\":1,\"comment\":{\"id\":").append(900 + i)
                        .append(",\"text\":\"C").append(i).append("\",\"user_name\":\"Ann\"}}");
            }
            return "{\"message\":\"success\",\"total_number\":22,\"has_more\":" + (offset == 0) + ",\"data\":[" + rows + "]}";
        });
        com.ss.android.account.AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
        try {
            NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1403L)).setup().get();
            // getCount counts the adapter's rows, not only the visible ones, so 20 means the whole
            // first page arrived.
            assertTrue(FeedTestServer.await(() -> commentList(activity).getCount() == 20));
            assertEquals(1, FeedTestServer.requestsTo("/article/v1/tab_comments/").size());

            // the reader scrolls the list to its last row: the next page is asked and shown
            commentList(activity).setSelection(19);
            assertTrue(FeedTestServer.await(() -> commentList(activity).getCount() == 22));
            // queries keeps the latest query per path, so offset 20 belongs to the second request.
            assertEquals("20", FeedTestServer.queries.get("/article/v1/tab_comments/").getQueryParameter("offset"));
            android.widget.ListView list = commentList(activity);
            // After the second page the last visible row is C21, the 22nd comment.
            assertEquals("C21", ((android.widget.TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.content)).getText().toString());
        } finally {
            com.ss.android.account.AccountManager2.setHosts(null, null);
        }
    }

    /** The tool bar's comment box of the page, the text typed and published; the box. */
    private static android.app.Dialog publish(NewDetailActivity activity, String text) throws Exception {
        // Waits until the page has content before it uses the tool bar, so the comment box opens
        // on a loaded page.
        FeedTestServer.await(() -> shadowOf(pageWebView(activity)).getLastLoadDataWithBaseURL() != null);
        // (the tool bar takes one click in 500 ms)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.write_comment_layout).performClick();
        android.app.Dialog box = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ((android.widget.EditText) box.findViewById(com.ss.android.article.base.R.id.ss_share_text)).setText(text);
        box.findViewById(com.ss.android.article.base.R.id.publish_btn).performClick();
        // The box is returned so that the caller can dismiss it.
        return box;
    }

    @Test
    public void aCommentPublishedLoggedOutIsPostedOnceAfterTheLogin() throws Exception {
        serve(1402L, "<p>Snow</p>");
        // No comments are listed at first, so after the login the first row can only be the posted
        // one.
        FeedTestServer.answers.put("/article/v1/tab_comments/", "{\"message\":\"success\",\"total_number\":0,\"has_more\":false,\"data\":[]}");
        FeedTestServer.answers.put("/2/data/post_message/", "{\"message\":\"success\",\"data\":{\"id\":84,\"text\":\"Brr\",\"user_name\":\"Cy\"}}");
        // The quick login answer supplies the session that ends the login.
        FeedTestServer.answers.put("/user/mobile/quick_login/", "{\"message\":\"success\",\"data\":{\"user_id\":7002,"
                + "\"screen_name\":\"Cy\",\"session_key\":\"s8\",\"connects\":[]}}");
        com.ss.android.account.AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
        try {
            // a first publish opens the login, which the reader leaves, closing the comment box and the page
            ActivityController<NewDetailActivity> first = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1402L)).setup();
            android.app.Dialog box = publish(first.get(), "Brr");
            // Logged out, publishing starts the login screen instead of posting.
            assertNotNull(shadowOf(first.get()).getNextStartedActivity());
            // The box is dismissed and the first page destroyed without the login ever ending. A
            // comment still pending from it would be posted as well, which the count of one below
            // rules out.
            box.dismiss();
            first.pause().stop().destroy();

            // the page again: its publish opens the login, whose end posts the comment once
            NewDetailActivity second = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1402L)).setup().get();
            publish(second, "Brr");
            // The login intent the second page started is used to build the login screen itself.
            Intent login = shadowOf(second).getNextStartedActivity();
            android.app.Activity screen = Robolectric.buildActivity(com.ss.android.account.v2.view.AccountLoginActivity.class, login).setup().get();
            ((android.widget.EditText) screen.findViewById(com.ss.android.account.R.id.edt_mobile_num)).setText("13800000000");
            ((android.widget.EditText) screen.findViewById(com.ss.android.account.R.id.edt_auth_code)).setText("1234");
            // Confirming runs the quick login against the local server; its end is what posts the
            // comment held by the second page.
            screen.findViewById(com.ss.android.account.R.id.btn_confirm).performClick();
            assertTrue(FeedTestServer.await(() -> commentList(second).getChildCount() > 0 && "Brr".contentEquals(
                    ((android.widget.TextView) commentList(second).getChildAt(0).findViewById(R.id.content)).getText())));
            // Exactly one post, although two pages published the same comment while logged out.
            assertEquals(1, FeedTestServer.requestsTo("/2/data/post_message/").size());
        } finally {
            // Clears the session the login created, so later tests start logged out.
            com.ss.android.account.AccountManager2.getInstance().clearSession(false);
            com.ss.android.account.AccountManager2.setHosts(null, null);
        }
    }

    @Test
    public void aPictureTappedInAnArticleOpensThePictureViewer() throws Exception {
        // image_detail lists two pictures; the page's only img is the first of them.
        FeedTestServer.answers.put(full(1501L), "{\"message\":\"success\",\"data\":{\"group_id\":1501,\"item_id\":1501,"
                + "\"article_url\":\"http://127.0.0.1/a/1501\",\"content\":\"<p><img src=1.jpg></p>\",\"image_detail\":["
                + "{\"url\":\"http://127.0.0.1/1.jpg\",\"width\":4,\"height\":3},{\"url\":\"http://127.0.0.1/2.jpg\",\"width\":4,\"height\":3}]}}");
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, articleIntent(1501L)).setup().get();
        WebView webView = pageWebView(activity);
        FeedTestServer.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        // A true return means the page handles this scheme URL itself instead of loading it. The
        // picture URL is percent-encoded in the url parameter, and index=1 picks the second
        // picture.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "bytedance://large_image?url=http%3A%2F%2F127.0.0.1%2F2.jpg&index=1"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.ss.android.article.common.ThumbPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens on the tapped picture and gets the whole list of two.
        assertEquals(1, viewer.getIntExtra("selected_index", -1));
        java.util.List<?> pictures = (java.util.List<?>) viewer.getSerializableExtra("large_images");
        assertEquals(2, pictures.size());
        assertEquals("http://127.0.0.1/2.jpg", ((com.ss.android.image.Image) pictures.get(1)).url);
    }

    @Test
    public void anIntentWithoutAnArticleClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class);
        // Asks for a single article but gives no ids. Only create runs, because the screen is
        // expected to finish there.
        intent.putExtra("view_single_id", true);
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // No article request is made.
        assertTrue(FeedTestServer.requests.stream().noneMatch(r -> r.contains("/article/")));
    }

    @Test
    public void theSchemasParametersGoOnlyToAWhitelistedPage() throws Exception {
        // The schema carries groupid and utm, the parameters checked on the base url below.
        android.net.Uri schema = android.net.Uri.parse("sslocal://detail?groupid=1301&utm=push");
        FeedTestServer.answers.put(full(1301L), "{\"message\":\"success\",\"data\":{\"group_id\":1301,\"item_id\":1301,"
                + "\"article_url\":\"http://www.shop.example/item/1\",\"content\":\"<p>Shop</p>\"}}");
        Intent shop = articleIntent(1301L);
        shop.putExtra("extra_schema_uri", schema);
        NewDetailActivity first = Robolectric.buildActivity(NewDetailActivity.class, shop).setup().get();
        FeedTestServer.await(() -> shadowOf(pageWebView(first)).getLastLoadDataWithBaseURL() != null);
        // The first page's host is expected to be whitelisted: its base url keeps its host and
        // gains the schema's parameters.
        android.net.Uri base = android.net.Uri.parse(shadowOf(pageWebView(first)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("www.shop.example", base.getHost());
        assertEquals("push", base.getQueryParameter("utm"));
        assertEquals("1301", base.getQueryParameter("groupid"));

        FeedTestServer.answers.put(full(1302L), "{\"message\":\"success\",\"data\":{\"group_id\":1302,\"item_id\":1302,"
                + "\"article_url\":\"http://news.example/item/2\",\"content\":\"<p>News</p>\"}}");
        Intent news = articleIntent(1302L);
        news.putExtra("extra_schema_uri", schema);
        NewDetailActivity second = Robolectric.buildActivity(NewDetailActivity.class, news).setup().get();
        FeedTestServer.await(() -> shadowOf(pageWebView(second)).getLastLoadDataWithBaseURL() != null);
        // The second host is not whitelisted, so the base url stays exactly as the server gave it.
        assertEquals("http://news.example/item/2", shadowOf(pageWebView(second)).getLastLoadDataWithBaseURL().baseUrl);
    }
}
