package com.ss.android.article.base.feature.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An update's detail: UpdateDetailActivity, opened the way the lists open it (startDetail), asks
 * the update server for the update and its comments and shows its author, text and the comments.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Before
    public void setUp() throws Exception {
        AccountManager2.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anUpdatesDetailIsFetchedAndShown() throws Exception {
        FeedTestServer.answers.put("/dongtai/detail/v7/", "{\"message\":\"success\",\"data\":{\"id\":77,\"type\":1,"
                + "\"content\":\"Sunset over the lake\",\"create_time\":1500000000,\"digg_count\":4,"
                + "\"comment_count\":1,\"user\":{\"user_id\":8,\"screen_name\":\"Ann\"}}}");
        FeedTestServer.answers.put("/dongtai/comment/list/v3/", "{\"message\":\"success\",\"data\":{\"has_more\":false,"
                + "\"data\":[{\"id\":501,\"content\":\"Lovely colours\",\"create_time\":1500000100,"
                + "\"user\":{\"user_id\":9,\"screen_name\":\"Bob\"}}]}}");
        Application app = RuntimeEnvironment.getApplication();
        UpdateDetailActivity.startDetail(app, 77L, 1500000000L, 0L, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        UpdateDetailActivity activity = Robolectric.buildActivity(UpdateDetailActivity.class, intent).setup().get();
        FeedTestServer.await(() -> FeedTestServer.texts(activity.getWindow().getDecorView()).contains("Lovely colours"));

        String detail = FeedTestServer.request("/dongtai/detail/v7/");
        assertNotNull(FeedTestServer.requests.toString(), detail);
        assertTrue(detail, detail.contains("id=77"));
        String comments = FeedTestServer.request("/dongtai/comment/list/v3/");
        assertNotNull(FeedTestServer.requests.toString(), comments);
        assertTrue(comments, comments.contains("id=77") && comments.contains("offset=0"));
        List<String> shown = FeedTestServer.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Ann"));
        assertTrue(shown.toString(), shown.contains("Sunset over the lake"));
        assertTrue(shown.toString(), shown.contains("Bob"));
        assertTrue(shown.toString(), shown.contains("Lovely colours"));
    }

    @Test
    public void aPageOpenedByCommentKeepsItsPostWhenAnotherPageFetches() throws Exception {
        FeedTestServer.responders.put("/dongtai/detail/v7/", asked -> "{\"message\":\"success\",\"data\":"
                + ("300".equals(asked.getQueryParameter("comment_id"))
                        ? "{\"id\":77,\"type\":1,\"content\":\"Sunset over the lake\",\"user\":{\"user_id\":8,\"screen_name\":\"Ann\"}}}"
                        : "{\"id\":88,\"type\":1,\"content\":\"Rain in the city\",\"user\":{\"user_id\":9,\"screen_name\":\"Bob\"}}}"));
        FeedTestServer.answers.put("/dongtai/comment/list/v3/", "{\"message\":\"success\",\"data\":{\"has_more\":false,\"data\":[]}}");
        Application app = RuntimeEnvironment.getApplication();
        UpdateDetailActivity.startDetailForResult(app, null, 300L, null, false, 0L, false);
        UpdateDetailActivity byComment = Robolectric.buildActivity(UpdateDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(byComment.getWindow().getDecorView()).contains("Sunset over the lake")));

        UpdateDetailActivity.startDetail(app, 88L, 1500000000L, 0L, null);
        UpdateDetailActivity other = Robolectric.buildActivity(UpdateDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(other.getWindow().getDecorView()).contains("Rain in the city")));
        List<String> shown = FeedTestServer.texts(byComment.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sunset over the lake") && !shown.contains("Rain in the city"));
    }
}
