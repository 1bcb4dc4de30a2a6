/*
 * Calls the search-hint API of the SearchTextManager singleton against the test server and feeds
 * each answer to the app's SearchHintCallback. A wrapping callback counts completions, so loadHint
 * can wait for exactly one and return how many times the listener was told. A "success" answer
 * with a homepage_search_suggest reaches the listener once and the request carries the count and
 * the suggest parameters; an "error" answer or an empty data object reaches it zero times.
 */
package com.ss.android.article.base.utils.searchtext;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The feed's search hint: the request to the search API on the API host, a "success" answer with a
 * hint telling the listener, an error answer telling nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHintTest {
    private static final String SUGGEST = "/search/suggest/homepage_suggest/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** Runs the hint request through the app's callback; the number of listener calls it made. */
    private int loadHint(String body) throws InterruptedException {
        // Each call replaces the canned answer, so loadHint can run several times in one test.
        FeedTestServer.answers.put(SUGGEST, body);
        AtomicInteger hints = new AtomicInteger();
        AtomicInteger done = new AtomicInteger();
        // The listener only counts calls, so the returned number is how often a hint was
        // delivered.
        SearchHintCallback callback = new SearchHintCallback(hints::incrementAndGet);
        SearchTextManager.getInstance(RuntimeEnvironment.getApplication()).api
                .getSearchHint("{\"suggest_word\":{\"from\":\"feed\"}}", 3)
                .enqueue(new Callback<String>() {
                    // The wrapper passes each outcome to the app's callback first, then counts it,
                    // so done changes only after the listener has had its chance.
                    @Override
                    public void onResponse(SsResponse<String> response) {
                        callback.onResponse(response);
                        done.incrementAndGet();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        callback.onFailure(t);
                        done.incrementAndGet();
                    }
                });
        FeedTestServer.await(() -> done.get() != 0);
        // Exactly one outcome per request: a response or a failure, never both.
        assertEquals(1, done.get());
        return hints.get();
    }

    @Test
    public void hintAnswerReachesTheListener() throws Exception {
        int hints = loadHint("{\"message\":\"success\",\"data\":{\"homepage_search_suggest\":\"weather\"}}");
        assertEquals(1, hints);
        Uri request = FeedTestServer.queries.get(SUGGEST);
        // The count of 3 passed to getSearchHint goes out as recom_cnt, and the JSON string as
        // suggest_params.
        assertEquals("3", request.getQueryParameter("recom_cnt"));
        assertEquals("{\"suggest_word\":{\"from\":\"feed\"}}", request.getQueryParameter("suggest_params"));
    }

    @Test
    public void errorOrEmptyAnswerTellsNobody() throws Exception {
        assertEquals(0, loadHint("{\"message\":\"error\",\"data\":{\"homepage_search_suggest\":\"weather\"}}"));
        // "success" with no hint in data tells nobody either.
        assertEquals(0, loadHint("{\"message\":\"success\",\"data\":{}}"));
    }
}
