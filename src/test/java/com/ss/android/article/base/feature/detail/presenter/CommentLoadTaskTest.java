/*
 * Calls CommentLoadTask.fetchComments directly against the FeedTestServer, with AccountManager2's
 * hosts pointed at the server before each test and reset after it. The request's parameters are
 * read back from the server's recorded query. The parsed result is read from the
 * CommentLoadRequest, which carries both the input and the output: commentState, itemCount,
 * tabNames or errorCode. A true return means a page was loaded; false leaves an error code and no
 * state.
 */
package com.ss.android.article.base.feature.detail.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ss.android.account.AccountManager2;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.model.Article;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * One page of an article's comments asked of the comment server on 127.0.0.1 (CommentLoadTask): the
 * request names the article, the page and the featured comments; the answer's comments, paging and
 * tab names land in the request; a refused answer or no network leave an error code.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentLoadTaskTest {
    /**
     * The comment tab path; the answers and recorded queries are keyed by it.
     */
    private static final String TAB = "/article/v1/tab_comments/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void startServer() throws Exception {
        AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
    }

    @After
    public void stopServer() {
        AccountManager2.setHosts(null, null);
    }

    /**
     * The article has group 600, item 601 and aggr type 2, and its featured comments hold a null
     * between ids 7 and 9, so the test can check how nulls are handled when the ids are joined.
     */
    private static Article article() {
        Article article = new Article(600L, 601L, 2);
        article.featuredComments = new ArrayList<>();
        CommentItem first = new CommentItem();
        first.commentId = 7L;
        CommentItem second = new CommentItem();
        second.commentId = 9L;
        article.featuredComments.add(first);
        article.featuredComments.add(null);
        article.featuredComments.add(second);
        return article;
    }

    @Test
    public void aPageOfCommentsIsAskedForTheArticleAndRead() {
        FeedTestServer.answers.put(TAB, "{\"message\":\"success\",\"has_more\":true,\"total_number\":42,\"ban_comment\":1,"
                + "\"tab_info\":{\"tabs\":[\"Hot\",\"New\"]},\"data\":["
                + "{\"cell_type\":1,\"comment\":{\"id\":71,\"text\":\"First\",\"group_id\":0}},"
                + "{\"cell_type\":9,\"comment\":{\"id\":72,\"text\":\"unknown cell\"}},"
                + "{\"cell_type\":1,\"comment\":{\"id\":73,\"text\":\"Other group\",\"group_id\":5}}]}");
        // As the query shows, this request asks for tab index 1, count 20, offset 20 and top
        // comment 33; the third argument, 5, appears in no query parameter.
        CommentLoadRequest request = new CommentLoadRequest(1, article(), 5, 20, 33L);
        assertTrue(CommentLoadTask.fetchComments(RuntimeEnvironment.getApplication(), request));

        Uri asked = FeedTestServer.queries.get(TAB);
        assertEquals("600", asked.getQueryParameter("group_id"));
        assertEquals("601", asked.getQueryParameter("item_id"));
        assertEquals("2", asked.getQueryParameter("aggr_type"));
        assertEquals("20", asked.getQueryParameter("count"));
        assertEquals("20", asked.getQueryParameter("offset"));
        assertEquals("1", asked.getQueryParameter("tab_index"));
        assertEquals("33", asked.getQueryParameter("top_comment_id"));
        // zzids joins the featured comment ids with commas, skipping the null, so [7, null, 9]
        // becomes 7,9.
        assertEquals("7,9", asked.getQueryParameter("zzids"));

        CommentListState state = request.commentState;
        // itemCount counts every cell in data (three), while comments keeps only cell_type 1, so
        // the cell of unknown type 9 is dropped and two comments remain.
        assertEquals(3, request.itemCount);
        assertEquals(2, state.comments.size());
        assertEquals("First", state.comments.get(0).comment.text);
        assertEquals("a comment without a group takes the article's", 600L, state.comments.get(0).comment.groupId);
        // A comment that carries its own group_id keeps it instead of taking the article's.
        assertEquals(5L, state.comments.get(1).comment.groupId);
        assertTrue(state.hasMore);
        // A ban_comment of 1 reads as true.
        assertTrue(state.banComment);
        assertEquals(42, state.totalNumber);
        assertEquals("Hot", request.tabNames[0]);
        assertEquals("New", request.tabNames[1]);
    }

    @Test
    public void aRefusedAnswerOrNoNetworkLeaveAnErrorCode() {
        FeedTestServer.answers.put(TAB, "{\"message\":\"error\"}");
        CommentLoadRequest refused = new CommentLoadRequest(0, new Article(600L, 601L, 0), 0, 0, 0L);
        assertFalse(CommentLoadTask.fetchComments(RuntimeEnvironment.getApplication(), refused));
        // A message other than success gives error code 18 and leaves commentState null.
        assertEquals(18, refused.errorCode);
        assertNull(refused.commentState);
        assertNull("no featured comments, no zzids", FeedTestServer.queries.get(TAB).getQueryParameter("zzids"));
        assertNull(FeedTestServer.queries.get(TAB).getQueryParameter("top_comment_id"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, fetchComments returns error 12 without sending anything; the
        // server still counts one request, the earlier refused one.
        shadowOf(cm).setActiveNetworkInfo(null);
        CommentLoadRequest offline = new CommentLoadRequest(0, new Article(600L, 601L, 0), 0, 0, 0L);
        assertFalse(CommentLoadTask.fetchComments(RuntimeEnvironment.getApplication(), offline));
        assertEquals(12, offline.errorCode);
        assertEquals(1, FeedTestServer.requestsTo(TAB).size());
    }
}
