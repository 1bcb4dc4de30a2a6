package com.ss.android.wenda.answer.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailFetcher;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.update.LocalApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * The rules of an answer's detail fetch (ArticleDetailFetcher over the Q&A hosts): a host that
 * refuses (err_no not 0) hands on to the next; at most two hosts are asked; an answer without a
 * page is no detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailFetchTest {
    private static final String PATH = "/wenda/v1/answer/detail/6300/";
    private LocalApiServer good;
    private HttpServer refusing;
    private int refusals;

    @Before
    public void setUp() throws Exception {
        good = new LocalApiServer();
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            refusals++;
            byte[] out = "{\"err_no\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        refusing.start();
    }

    @After
    public void tearDown() {
        ArticleDetailFetcher.setWendaHosts(null);
        refusing.stop(0);
        good.stop();
    }

    private ArticleDetailModel fetch(String... hosts) throws Throwable {
        ArticleDetailFetcher.setWendaHosts(Arrays.asList(hosts));
        return ArticleDetailFetcher.fetchArticleDetail(ArticleCache.getInstance(RuntimeEnvironment.getApplication()),
                new Article(6300L, 6300L, 0), 6300L, "", true);
    }

    @Test
    public void aRefusingHostHandsOnAndAtMostTwoAreAsked() throws Throwable {
        String bad = "127.0.0.1:" + refusing.getAddress().getPort();
        String ok = good.host().substring("http://".length());
        good.answers.put(PATH, "{\"err_no\":0,\"data\":{\"content\":\"http://127.0.0.1/a.html\"}}");
        ArticleDetailModel detail = fetch(bad, ok);
        assertEquals(1, refusals);
        assertEquals("http://127.0.0.1/a.html", detail.sourceUrl);
        assertEquals(1, good.requestsTo(PATH).size());

        assertNull(fetch(bad, bad, ok));
        assertEquals(3, refusals);
        assertEquals(1, good.requestsTo(PATH).size());

        // an answer without a page
        good.answers.put(PATH, "{\"err_no\":0,\"data\":{\"content\":\"\"}}");
        assertNull(fetch(ok));
    }
}
