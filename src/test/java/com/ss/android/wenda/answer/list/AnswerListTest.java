/*
 * Opens AnswerListActivity through the list intent that WendaIntentFactory builds with a qid
 * extra. The server answers /wenda/v1/question/brow/ with a question and its answers. Each test
 * waits until a known text is drawn, then checks the request, the drawn texts, what a delete event
 * leaves in the folded row, or the title's height after a narrower layout. openList holds the
 * build-and-wait steps the later tests share.
 */
package com.ss.android.wenda.answer.list;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.common.wenda.WendaIntentFactory;
import com.ss.android.common.bus.EventBus;
import com.ss.android.newmedia.AbstractAppData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The answer list: AnswerListActivity, opened by the intent the scheme router builds
 * (WendaIntentFactory, a question id), asks the Q&A server for the question and its answers and
 * shows the question's title and each answer's author and text.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerListTest {
    /**
     * The rule keeps the test server running and its answers and requests for this test.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void aQuestionsAnswersLoadAndShow() throws Exception {
        // Two nice answers and no normal ones, with has_more false, so the single page holds
        // everything.
        FeedTestServer.answers.put("/wenda/v1/question/brow/", "{\"err_no\":0,\"has_more\":false,\"offset\":2,"
                + "\"question\":{\"qid\":\"6100\",\"title\":\"How do herons fish?\",\"nice_ans_count\":2,"
                + "\"normal_ans_count\":0,\"user\":{\"user_id\":\"7\",\"uname\":\"Cid\"}},"
                + "\"ans_list\":[{\"ansid\":\"a1\",\"content\":\"They wait very still.\",\"abstract\":\"They wait very still.\","
                + "\"user\":{\"user_id\":\"8\",\"uname\":\"Ann\"}},"
                + "{\"ansid\":\"a2\",\"content\":\"With a quick strike.\",\"abstract\":\"With a quick strike.\","
                + "\"user\":{\"user_id\":\"9\",\"uname\":\"Bob\"}}]}");
        Intent intent = WendaIntentFactory.getInstance().createListIntent(RuntimeEnvironment.getApplication())
                .putExtra("qid", "6100");
        AnswerListActivity activity = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
        // Bob is the author of the last answer, so once his name shows, the whole list has been
        // bound.
        FeedTestServer.await(() -> FeedTestServer.texts(activity.getWindow().getDecorView()).contains("Bob"));

        String request = FeedTestServer.request("/wenda/v1/question/brow/");
        assertNotNull(FeedTestServer.requests.toString(), request);
        // The recorded request starts with its method, so this checks both that a POST was sent
        // and that it carried qid=6100.
        assertTrue(request, request.startsWith("POST ") && request.contains("qid=6100"));
        List<String> shown = FeedTestServer.texts(activity.getWindow().getDecorView());
        // the title and the answers' text are drawn by the multi-style text views
        assertTrue(shown.toString(), shown.contains("How do herons fish?"));
        assertTrue(shown.toString(), shown.contains("Ann"));
        // The answer text is matched inside the list's joined string, not as a whole entry, so a
        // view whose text holds more than the answer still matches.
        assertTrue(shown.toString(), shown.toString().contains("They wait very still."));
        assertTrue(shown.toString(), shown.contains("Bob"));
        assertTrue(shown.toString(), shown.toString().contains("With a quick strike."));
    }

    @Test
    public void deletingAnAnswerOfAPageNotYetLoadedKeepsTheFoldedCount() throws Exception {
        // There are 2 nice and 3 normal answers, but only a1 comes on this page: has_more is true
        // and offset is 1.
        FeedTestServer.answers.put("/wenda/v1/question/brow/", "{\"err_no\":0,\"has_more\":true,\"offset\":1,"
                + "\"question\":{\"qid\":\"6200\",\"title\":\"Why do owls hoot?\",\"nice_ans_count\":2,"
                + "\"normal_ans_count\":3,\"user\":{\"user_id\":\"7\",\"uname\":\"Cid\"}},"
                + "\"ans_list\":[{\"ansid\":\"a1\",\"content\":\"To call.\",\"abstract\":\"To call.\","
                + "\"user\":{\"user_id\":\"8\",\"uname\":\"Ann\"}}]}");
        AnswerListActivity activity = openList("6200", "Ann");

        // a2, a nice answer on the page not loaded yet, is deleted on its own screen
        EventBus.post(AbstractAppData.typeDeleteAnswer, "a2");
        // Running the main looper lets the posted delete reach the list before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = FeedTestServer.texts(activity.getWindow().getDecorView()).toString();
        // The folded row still counts the 3 normal answers. Removing a nice answer that was never
        // loaded must not change it.
        assertTrue(shown, shown.contains("3个回答被折叠"));
    }

    @Test
    public void aLongTitleTakesMoreRoomInANarrowerWindow() throws Exception {
        // The title is long enough to take more lines once the width is a third of the window.
        String title = "How do herons fish in rivers, lakes and ponds where the water runs deep, cold and dark all year round?";
        FeedTestServer.answers.put("/wenda/v1/question/brow/", "{\"err_no\":0,\"has_more\":false,\"offset\":1,"
                + "\"question\":{\"qid\":\"6300\",\"title\":\"" + title + "\",\"nice_ans_count\":1,"
                + "\"normal_ans_count\":0,\"user\":{\"user_id\":\"7\",\"uname\":\"Cid\"}},"
                + "\"ans_list\":[{\"ansid\":\"a1\",\"content\":\"They wait very still.\",\"abstract\":\"They wait very still.\","
                + "\"user\":{\"user_id\":\"8\",\"uname\":\"Ann\"}}]}");
        AnswerListActivity activity = openList("6300", title);
        View titleView = activity.findViewById(com.ss.android.ugc.R.id.question_title);
        // The height at full width, to compare with after the narrower layout.
        int height = titleView.getHeight();

        // the window narrows to a third (split screen): the title wraps and its view grows to hold the lines
        View decor = activity.getWindow().getDecorView();
        // Both specs are EXACTLY: a third of the width and the same height. The layout call then
        // applies the new size to every child.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth() / 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        // The message gives both heights if the title did not grow.
        assertTrue(titleView.getHeight() + " after " + height, titleView.getHeight() > height);
    }

    /** Opens the list of question qid as the scheme router does and waits until it shows the text. */
    private static AnswerListActivity openList(String qid, String text) throws Exception {
        Intent intent = WendaIntentFactory.getInstance().createListIntent(RuntimeEnvironment.getApplication())
                .putExtra("qid", qid);
        AnswerListActivity activity = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
        // The assert fails the test if the text never shows within the await.
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(activity.getWindow().getDecorView()).contains(text)));
        return activity;
    }
}
