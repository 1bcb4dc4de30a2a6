/*
 * Starts FeedTestServer by hand rather than through a rule, answers the wenda answer-detail path,
 * clears the wenda host list, then calls fetchArticleDetail synchronously and checks the sourceUrl
 * it returns. tearDown removes the answer and stops the server so later tests see neither.
 */
package com.ss.android.article.base.feature.feed.presenter;

import static org.junit.Assert.assertEquals;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.model.Article;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A detail fetch with no host lists set goes to the API host (FeedTestServer on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailFetcherTest {
    /**
     * 6400 is also the id passed to the Article and to fetchArticleDetail.
     */
    private static final String PATH = "/wenda/v1/answer/detail/6400/";

    @After
    public void tearDown() {
        FeedTestServer.answers.remove(PATH);
        FeedTestServer.stop();
    }

    @Test
    public void withoutHostListsTheAnswerComesFromTheApiHost() throws Throwable {
        FeedTestServer.start();
        // err_no 0 with data.content set; the assertion below expects that content string as the
        // sourceUrl.
        FeedTestServer.answers.put(PATH, "{\"err_no\":0,\"data\":{\"content\":\"http://127.0.0.1/b.html\"}}");
        ArticleDetailFetcher.setWendaHosts(null);
        assertEquals("http://127.0.0.1/b.html", ArticleDetailFetcher.fetchArticleDetail(
                ArticleCache.getInstance(RuntimeEnvironment.getApplication()), new Article(6400L, 6400L, 0),
                6400L, "", true).sourceUrl);
    }
}
