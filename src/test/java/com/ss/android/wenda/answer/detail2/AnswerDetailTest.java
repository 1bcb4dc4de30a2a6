/*
 * Opens NewAnswerDetailActivity with the intent WendaIntentFactory builds from a Bundle of answer
 * ids, and lets its fetch reach the local test server. The test then checks three things: the
 * request the server got, the texts drawn in the window, and the URL the web view last loaded. The
 * Q&A host list is static on ArticleDetailFetcher, so it is set before each test and cleared
 * after.
 */
package com.ss.android.wenda.answer.detail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.feed.presenter.ArticleDetailFetcher;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.common.wenda.WendaIntentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * An answer's page: NewAnswerDetailActivity, opened by the intent the scheme router builds for one
 * answer (WendaIntentFactory, view_single_id), asks the Q&A server for the answer's detail and
 * shows the question's title and the answer's page in its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerDetailTest {
    /**
     * The rule keeps the test server running and its recorded requests for this test.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void setUp() throws Exception {
        ArticleDetailFetcher.setWendaHosts(Collections.singletonList(FeedTestServer.host().substring("http://".length())));
    }

    @After
    public void tearDown() {
        // Clears the static host list so later tests fall back to their own setting.
        ArticleDetailFetcher.setWendaHosts(null);
    }

    @Test
    public void anAnswersPageOpensAndShowsTheAnswer() throws Exception {
        // The content URL is a path on the test server. The web view should load exactly this
        // string.
        String page = FeedTestServer.host() + "/wenda/page/6200.html";
        // Answers the detail path of answer 6200. The same title is given both in data and in
        // wenda_extra, so the awaited text is the same whichever one the page draws.
        FeedTestServer.answers.put("/wenda/v1/answer/detail/6200/", "{\"err_no\":0,\"data\":{\"content\":\"" + page + "\","
                + "\"title\":\"How do herons fish?\",\"abstract\":\"They wait very still.\","
                + "\"wenda_extra\":{\"qid\":\"6100\",\"title\":\"How do herons fish?\"}}}");
        // view_single_id with group_id and item_id 6200 is what makes the page ask for
        // /wenda/v1/answer/detail/6200/ with group_id=6200.
        Bundle extras = new Bundle();
        extras.putBoolean("view_single_id", true);
        extras.putLong("group_id", 6200L);
        extras.putLong("item_id", 6200L);
        NewAnswerDetailActivity activity = Robolectric.buildActivity(NewAnswerDetailActivity.class,
                WendaIntentFactory.getInstance().createDetailIntent(RuntimeEnvironment.getApplication(), extras))
                .setup().get();
        // The title shows only after the detail has come back, so the test waits for it before
        // reading the request or the views.
        FeedTestServer.await(() -> FeedTestServer.texts(activity.getWindow().getDecorView())
                .contains("How do herons fish?"));

        String request = FeedTestServer.request("/wenda/v1/answer/detail/6200/");
        // On failure the message lists every request the server saw.
        assertNotNull(FeedTestServer.requests.toString(), request);
        assertTrue(request, request.contains("group_id=6200"));
        List<String> shown = FeedTestServer.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("How do herons fish?"));
        WebView web = activity.findViewById(R.id.detail_web_view);
        assertNotNull(web);
        // Robolectric's WebView shadow records the last URL passed to the view. It must equal the
        // content URL from the answer.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
