/*
 * Covers the Q&A answer list and the digg/bury buttons against the local server.
 * QuestionAnswerLoader posts to /wenda/v1/question/loadmore/, whose responder pages by the offset
 * parameter and can be made to fail a given number of times through failures. The loader's loading
 * flag drops when a load ends, and the tests poll on it before reading pages and hasMore. The
 * button test wires DiggButtonCell and BuryButtonCell into a CardBinder over a hand-built row,
 * then counts the /wenda/ requests each click sends.
 */
package com.ss.android.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.ss.android.action.ActionAnimView;
import com.ss.android.ugc.R;
import com.ss.android.ui.CardBinder;
import com.ss.android.wenda.cell.BuryButtonCell;
import com.ss.android.wenda.cell.DiggButtonCell;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.common.loader.LoadListener;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.settings.QuestionAnswerLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WendaTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * Set on the test thread and decremented on a server thread, hence volatile.
     */
    private volatile int failures;

    @Before
    public void startServer() throws Exception {
        // a failing answer: none (404)
        FeedTestServer.responders.put("/wenda/v1/question/loadmore/", query -> failures-- > 0 ? null
                : "0".equals(query.getQueryParameter("offset"))
                ? "{\"err_no\":0,\"has_more\":true,\"offset\":2,\"ans_list\":["
                + "{\"ansid\":\"a1\",\"content\":\"First answer\",\"digg_count\":3,\"user\":{\"user_id\":\"u1\",\"uname\":\"Ann\"}},"
                + "{\"ansid\":\"a2\",\"content\":\"Second answer\"}]}"
                : "{\"err_no\":0,\"has_more\":false,\"offset\":3,\"ans_list\":["
                + "{\"ansid\":\"a2\",\"content\":\"Second answer\"},{\"ansid\":\"a3\",\"content\":\"Third answer\"}]}");
        FeedTestServer.answers.put("/wenda/v1/answer/digg/", "{\"err_no\":0}");
        FeedTestServer.answers.put("/wenda/v1/answer/bury/", "{\"err_no\":0}");
    }

    /** The requests to the Q&A server (the app's start also asks the API host for other things). */
    private static List<String> requests() {
        // The leading space matches the path right after the method in each recorded request line,
        // such as "POST /wenda/...", ignoring the app's other calls.
        return FeedTestServer.requests.stream().filter(r -> r.contains(" /wenda/")).collect(Collectors.toList());
    }

    @Test
    public void answerListLoadsItsPagesFromTheServer() throws Exception {
        QuestionAnswerLoader loader = new QuestionAnswerLoader("q9", null, "{}");
        loader.refresh();
        FeedTestServer.await(() -> !loader.loading);
        assertEquals(2, loader.pages.size());
        Answer first = (Answer) loader.pages.get(0);
        assertEquals("First answer", first.getContent());
        assertEquals("Ann", first.getUser().mUserName);
        assertEquals(3, first.getDiggCount());
        // The first load is a POST to loadmore carrying the question id given to the loader.
        assertTrue(requests().get(0).startsWith("POST /wenda/v1/question/loadmore/ "));
        assertTrue(requests().get(0).contains("qid=q9"));

        // the next page asks from the offset the first one gave; an answer seen before is not added twice
        loader.loadMore();
        FeedTestServer.await(() -> !loader.loading);
        assertTrue(requests().get(1).contains("offset=2"));
        assertEquals(3, loader.pages.size());
        assertFalse(loader.hasMore);
    }

    @Test
    public void aFailedPageIsAnErrorAndLoadsAgain() throws Exception {
        QuestionAnswerLoader loader = new QuestionAnswerLoader("q9", null, "{}");
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        loader.listeners.add(new LoadListener() {
            @Override
            public void onLoadStart(boolean isHead, boolean fromCache) {
            }

            @Override
            public void onLoadFinished(boolean refreshHead, boolean fromCache) {
            }

            @Override
            public void onLoadError(boolean refreshHead, Throwable error) {
                errors.add(error);
            }
        });
        // With failures = 1 the first request gets no answer: one error reaches onLoadError, pages
        // stay empty and hasMore stays true; failures is then 0, and further calls push it below
        // 0, still not positive, so the next refresh loads normally.
        failures = 1;
        loader.refresh();
        FeedTestServer.await(() -> !loader.loading);
        assertEquals(1, errors.size());
        assertTrue(loader.pages.isEmpty());
        assertTrue(loader.hasMore);

        loader.refresh();
        FeedTestServer.await(() -> !loader.loading);
        assertEquals(2, loader.pages.size());
    }

    @Test
    public void diggAndBurySendTheirRequestsOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        // The cells find their views by these four ids in the bound row: the two buttons and their
        // two animation views.
        TextView digg = new DrawableCenterTextView(context);
        digg.setId(R.id.digg_btn);
        TextView bury = new DrawableCenterTextView(context);
        bury.setId(R.id.bury_btn);
        ActionAnimView diggAnim = new ActionAnimView(context);
        diggAnim.setId(R.id.digg_anim);
        ActionAnimView buryAnim = new ActionAnimView(context);
        buryAnim.setId(R.id.bury_anim);
        row.addView(digg, new LinearLayout.LayoutParams(100, 40));
        row.addView(bury, new LinearLayout.LayoutParams(100, 40));
        row.addView(diggAnim);
        row.addView(buryAnim);
        // list type 0 logs no event (the app log's queue is shared with the other tests)
        CardBinder binder = new CardBinder(row).addPresenter(R.id.digg_btn, new DiggButtonCell(0, "{}"))
                .addPresenter(R.id.bury_btn, new BuryButtonCell(0, "{}"));

        Answer answer = new Answer("d1");
        answer.mIsShowBury = true;
        binder.bind(answer);
        // Digging answer d1 sends one POST with ansid=d1 and shows the new count "1" on the
        // button.
        digg.performClick();
        FeedTestServer.await(() -> requests().size() == 1);
        assertTrue(requests().get(0).startsWith("POST /wenda/v1/answer/digg/ "));
        assertTrue(requests().get(0).contains("ansid=d1"));
        assertEquals("1", digg.getText().toString());

        // once dug, neither button sends anything more
        digg.performClick();
        bury.performClick();
        // The pause and the looper run give a stray request from either click time to be recorded
        // before counting.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests().size());

        Answer other = new Answer("d2");
        other.mIsShowBury = true;
        // Binding the row to a new answer lets the buttons act again; burying d2 sends one bury
        // POST and marks the answer buried.
        binder.bind(other);
        bury.performClick();
        FeedTestServer.await(() -> requests().size() == 2);
        assertTrue(requests().get(1).startsWith("POST /wenda/v1/answer/bury/ "));
        assertTrue(other.isBury());
    }
}
