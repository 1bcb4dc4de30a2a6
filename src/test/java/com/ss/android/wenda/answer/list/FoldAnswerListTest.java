/*
 * Starts the test server, calls FoldAnswerListActivity.start from a plain activity, and captures
 * the intent it starts instead of launching it. The test then builds the activity from that intent
 * and waits for the folded answer to show. It also checks the qid the request carried. The server
 * is started inside the test, so it is stopped once after the class.
 */
package com.ss.android.wenda.answer.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A question's folded answers: the answer list's "answers folded" row starts FoldAnswerListActivity
 * on the question, which asks the Q&A server on 127.0.0.1 for the other answers and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldAnswerListTest {

    /**
     * There is no rule here, so the server is stopped after all the tests of the class.
     */
    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    @Test
    public void theFoldedAnswersOfAQuestionShow() throws Exception {
        FeedTestServer.start();
        // Answers the path for a question's other answers with one answer, by Dora.
        FeedTestServer.answers.put("/wenda/v1/questionother/brow/", "{\"err_no\":0,\"has_more\":false,\"offset\":1,"
                + "\"question\":{\"qid\":\"6200\",\"title\":\"Why do owls hoot?\"},"
                + "\"ans_list\":[{\"ansid\":\"f1\",\"content\":\"To hold their ground.\",\"abstract\":\"To hold their ground.\","
                + "\"user\":{\"user_id\":\"11\",\"uname\":\"Dora\"}}]}");
        // A bare Activity is enough as the caller; start only needs a context to start from.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FoldAnswerListActivity.start(list, "6200", null, "{\"enter_from\":\"question\"}");
        // The shadow hands back the intent start sent, so its component and extras can be checked
        // before the activity is built.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(FoldAnswerListActivity.class.getName(), intent.getComponent().getClassName());

        FoldAnswerListActivity activity = Robolectric.buildActivity(FoldAnswerListActivity.class, intent).setup().get();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(activity.getWindow().getDecorView()).contains("Dora")));
        // queries holds the parsed URL of each path's request, so qid is read as a query
        // parameter.
        assertEquals("6200", FeedTestServer.queries.get("/wenda/v1/questionother/brow/").getQueryParameter("qid"));
        List<String> shown = FeedTestServer.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.toString().contains("To hold their ground."));
    }
}
