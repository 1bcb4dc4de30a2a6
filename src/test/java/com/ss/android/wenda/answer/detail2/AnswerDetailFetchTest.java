/*
 * Runs ArticleDetailFetcher.fetchArticleDetail against the local test server with a given list of
 * Q&A hosts and checks which paths the server was asked for. The refusing host is the same server
 * under the path prefix "/refusing", so the requests to REFUSED and to PATH are counted apart.
 * setUp registers the refusal and each test registers the good answer. The host list is static on
 * the fetcher, so tearDown clears it for later tests.
 */
package com.ss.android.wenda.answer.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailFetcher;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules of an answer's detail fetch (ArticleDetailFetcher over the Q&A hosts): a host that
 * refuses (err_no not 0) hands on to the next; at most two hosts are asked; an answer without a
 * page is no detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailFetchTest {
    /**
     * The detail path of answer 6300, the id that fetch passes as the article's ids and as its
     * group id.
     */
    private static final String PATH = "/wenda/v1/answer/detail/6300/";
    // the refusing host: the same server under a path of its own
    private static final String REFUSED = "/refusing" + PATH;
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void setUp() throws Exception {
        // err_no 1 makes every request under the refusing prefix a refusal, whatever the test puts
        // under PATH.
        FeedTestServer.answers.put(REFUSED, "{\"err_no\":1}");
    }

    @After
    public void tearDown() {
        // The host list is static, so without this reset the hosts set here would reach the next
        // test in the same process.
        ArticleDetailFetcher.setWendaHosts(null);
    }

    /**
     * Sets the hosts first, since fetchArticleDetail reads them; the hosts are given as host:port
     * with no scheme.
     */
    private ArticleDetailModel fetch(String... hosts) throws Throwable {
        ArticleDetailFetcher.setWendaHosts(Arrays.asList(hosts));
        return ArticleDetailFetcher.fetchArticleDetail(ArticleCache.getInstance(RuntimeEnvironment.getApplication()),
                new Article(6300L, 6300L, 0), 6300L, "", true);
    }

    @Test
    public void aRefusingHostHandsOnAndAtMostTwoAreAsked() throws Throwable {
        String ok = FeedTestServer.host().substring("http://".length());
        String bad = ok + "/refusing";
        FeedTestServer.answers.put(PATH, "{\"err_no\":0,\"data\":{\"content\":\"http://127.0.0.1/a.html\"}}");
        // Trace: bad answers err_no 1, so REFUSED counts 1; ok is asked next, so PATH counts 1 and
        // sourceUrl is the content string.
        ArticleDetailModel detail = fetch(bad, ok);
        assertEquals(1, FeedTestServer.requestsTo(REFUSED).size());
        assertEquals("http://127.0.0.1/a.html", detail.sourceUrl);
        assertEquals(1, FeedTestServer.requestsTo(PATH).size());

        // With bad, bad and ok, both hosts asked refuse and ok is never reached. REFUSED goes from
        // 1 to 3 while PATH stays at 1.
        assertNull(fetch(bad, bad, ok));
        assertEquals(3, FeedTestServer.requestsTo(REFUSED).size());
        assertEquals(1, FeedTestServer.requestsTo(PATH).size());

        // an answer without a page
        FeedTestServer.answers.put(PATH, "{\"err_no\":0,\"data\":{\"content\":\"\"}}");
        // err_no 0 with empty content still gives null.
        assertNull(fetch(ok));
    }
}
