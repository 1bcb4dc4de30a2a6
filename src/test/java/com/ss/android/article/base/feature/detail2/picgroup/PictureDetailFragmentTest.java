/*
 * Opens NewDetailActivity on a picture group's intent and follows PictureDetailFragment through
 * its detail, comment, information and comment-post requests, all answered by a FeedTestServer
 * started for each test, with AccountManager2 pointed at its port. The commentsAsked latch holds
 * the comment responder until the test has laid out the still-empty list, so the test decides when
 * rows arrive. The first test checks the gallery pages, the caption, the comment list, the
 * information request on the last picture, and a posted comment going on top. The second checks
 * that group 2003, whose detail has article_type 1 and an article_url, loads that URL in the
 * picture web view instead.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.detail2.picgroup.view.PictureDetailLayout;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.detail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A picture group opened on its intent: the screen asks the group's detail of the server on
 * 127.0.0.1 and shows it in the picture page (its pictures and the caption of the first one); the
 * page asks the group's comments and shows them in its comment list, where a comment it posts goes on
 * top; its last picture asks the group's information.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDetailFragmentTest {
    /**
     * The comment tab path; the responder and the recorded query are keyed by it.
     */
    private static final String COMMENTS_PATH = "/article/v1/tab_comments/";
    /**
     * The detail of group 2003, whose article_url the second test expects the web view to load.
     */
    private static final String WEB_DETAIL = "{\"message\":\"success\",\"data\":{\"group_id\":2003,\"item_id\":2003,"
            + "\"title\":\"Markets\",\"article_type\":1,\"group_flags\":131072,\"article_url\":\"http://127.0.0.1/gallery/2003\",\"content\":\"<p>g</p>\"}}";
    /** The comments are answered once the test has laid out the empty list. */
    private final CountDownLatch commentsAsked = new CountDownLatch(1);

    /**
     * The detail of group 2002, with two gallery pictures that each have a sub_title; the first
     * one's sub_title is the caption the test expects.
     */
    private static final String DETAIL = "{\"message\":\"success\",\"data\":{\"group_id\":2002,\"item_id\":2002,"
            + "\"title\":\"Harbour\",\"article_type\":0,\"group_flags\":131072,\"content\":\"\",\"gallery\":["
            + "{\"sub_title\":\"Boats at dawn\",\"sub_abstract\":\"\",\"sub_image\":{\"url\":\"http://127.0.0.1/1.jpg\",\"width\":4,\"height\":3}},"
            + "{\"sub_title\":\"The quay\",\"sub_abstract\":\"\",\"sub_image\":{\"url\":\"http://127.0.0.1/2.jpg\",\"width\":4,\"height\":3}}]}}";
    /**
     * Two comment cells, both of cell_type 1; the first is expected as the top row of the list.
     */
    private static final String COMMENTS = "{\"message\":\"success\",\"total_number\":2,\"has_more\":false,\"data\":["
            + "{\"cell_type\":1,\"comment\":{\"id\":71,\"text\":\"Lovely light\",\"user_name\":\"Ann\"}},"
            + "{\"cell_type\":1,\"comment\":{\"id\":72,\"text\":\"Where is this?\",\"user_name\":\"Bo\"}}]}";

    @Before
    public void startServer() throws Exception {
        FeedTestServer.start();
        // Detail answers are keyed by the full path, whose group and item ids must match the
        // intent's: 2002 or 2003.
        FeedTestServer.answers.put("/article/full/lite/14/1/2002/2002/0/0/", DETAIL);
        FeedTestServer.answers.put("/article/full/lite/14/1/2003/2003/0/0/", WEB_DETAIL);
        FeedTestServer.responders.put("/2/article/information/v14/", query -> "{\"message\":\"success\",\"data\":{\"group_id\":2002}}");
        // The responder runs on the server's thread and blocks until the latch opens or 5 seconds
        // pass, then answers; an interrupt is rethrown unchecked, so the request fails.
        FeedTestServer.responders.put(COMMENTS_PATH, query -> {
            try {
                commentsAsked.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return COMMENTS;
        });
        // Both AccountManager2 hosts take their port from ApiUrls.CategoryLightUrl, so the page's
        // requests reach the local server.
        String host = "http://127.0.0.1:" + Uri.parse(ApiUrls.CategoryLightUrl).getPort();
        AccountManager2.setHosts(host, host);
    }

    @After
    public void stopServer() {
        commentsAsked.countDown();
        FeedTestServer.stop();
        AccountManager2.setHosts(null, null);
    }

    /**
     * The list creates its child rows only on a layout pass; this forces one at a fixed 480 by
     * 1600 so that getChildCount reflects the adapter.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void aPictureGroupShowsItsPicturesAndItsComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class);
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", 2002L);
        intent.putExtra("item_id", 2002L);
        intent.putExtra("group_flags", 0x20000);
        intent.putExtra("article_type", 0);
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
        // The fragment is added only after the detail arrives from the server, so the test polls
        // for it.
        assertTrue(FeedTestServer.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PictureDetailFragment));
        PictureDetailFragment page = (PictureDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        ListView comments = (ListView) page.getView().findViewById(R.id.picture_comment_list);
        layOut(comments);
        // No children here shows that the comments have not been answered yet; counting the latch
        // down then lets the responder reply.
        assertEquals(0, comments.getChildCount());
        commentsAsked.countDown();
        assertTrue(FeedTestServer.await(() -> comments.getAdapter().getCount() == 2));

        PictureDetailLayout pictures = (PictureDetailLayout) page.getView().findViewById(R.id.picture_detail_layout);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        // pageCount and the pager's adapter both hold one page per gallery picture: two here.
        assertEquals(2, pictures.pageCount);
        assertEquals(2, pictures.viewPager.getAdapter().getCount());
        TextView caption = (TextView) pictures.findViewById(R.id.picture_content_tv);
        assertTrue(String.valueOf(caption.getText()), caption.getText().toString().contains("Boats at dawn"));

        Uri asked = FeedTestServer.queries.get(COMMENTS_PATH);
        assertEquals("2002", asked.getQueryParameter("group_id"));
        // This is the first page of comments: offset 0 for group 2002.
        assertEquals("0", asked.getQueryParameter("offset"));
        // the list is told of the rows the answer gave and lays them out on its next pass
        layOut(comments);
        assertEquals(2, comments.getChildCount());
        TextView text = (TextView) comments.getChildAt(0).findViewById(R.id.content);
        assertEquals("Lovely light", text.getText().toString());

        // the last picture: the group's information (its related galleries) is asked and taken
        pictures.viewPager.setCurrentItem(1);
        assertTrue(FeedTestServer.await(() -> FeedTestServer.requests.stream()
                .anyMatch(r -> r.contains("/2/article/information/") && r.contains("group_id=2002"))));
        assertTrue(FeedTestServer.await(() -> page.pageState.commentBar.articleInfo != null));
        assertEquals(2, pictures.viewPager.getAdapter().getCount());

        // the comment bar's box posts one more, listed on top
        FeedTestServer.answers.put("/2/data/post_message/", "{\"message\":\"success\",\"data\":{\"id\":73,\"text\":\"Calm sea\",\"user_name\":\"Cy\"}}");
        // Posting needs a logged-in account; the flag is restored in finally, so later tests start
        // logged out.
        AccountManager2.getInstance().isLogin = true;
        try {
            page.getView().findViewById(R.id.picture_article_write_comment_layout).performClick();
            android.app.Dialog box = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) box.findViewById(com.ss.android.article.base.R.id.ss_share_text)).setText("Calm sea");
            box.findViewById(com.ss.android.article.base.R.id.publish_btn).performClick();
            // The post_message answer registered above completes the post; the list grows to
            // three, and after another layout pass the new comment is row 0.
            assertTrue(FeedTestServer.await(() -> comments.getAdapter().getCount() == 3));
            layOut(comments);
            assertEquals("Calm sea", ((TextView) comments.getChildAt(0).findViewById(R.id.content)).getText().toString());
        } finally {
            AccountManager2.getInstance().isLogin = false;
        }
    }

    @Test
    public void aWebGalleryShowsItsPageInThePicturePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class);
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", 2003L);
        intent.putExtra("item_id", 2003L);
        // Unlike the first test, this intent carries a long flags extra and no article_type or
        // group_flags; article_type 1 and the article_url come only from the detail's answer.
        intent.putExtra("flags", 65537L);
        // The latch is opened at once because this test never looks at the comment list, so the
        // responder does not hold its request.
        commentsAsked.countDown();
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, intent).setup().get();
        assertTrue(FeedTestServer.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PictureDetailFragment));
        PictureDetailFragment page = (PictureDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);

        android.webkit.WebView web = (android.webkit.WebView) page.getView().findViewById(R.id.picture_web_view);
        // The picture web view is shown and the native picture layout is gone; the loaded address
        // is the detail's article_url.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.picture_detail_layout).getVisibility());
        assertEquals("http://127.0.0.1/gallery/2003", shadowOf(web).getLastLoadedUrl());
    }
}
