/*
 * Runs FeedbackThread directly with hand-built FeedbackRequest objects against the local server.
 * load() stores the answer for the list path, then starts a thread that reports to a WeakHandler
 * on the main looper. It waits for exactly one message whose obj is the same request. Results are
 * read from the request's own fields, which the thread fills in. The first test shows a loaded
 * conversation being kept per app key, so that a later mode-5 request sees it without asking the
 * server.
 */
package com.ss.android.newmedia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The feedback screen's requests for the user's conversation, against a feedback server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRequestTest {
    private static final String LIST = "/feedback/2/list/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private static Message load(FeedbackRequest request, String answer) throws Exception {
        FeedTestServer.answers.put(LIST, answer);
        final List<Message> got = new ArrayList<>();
        // Copies the message, since a handled message is recycled and its fields would not survive
        // until the assertions.
        WeakHandler.MessageCallback callback = msg -> got.add(Message.obtain(msg));
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), callback);
        new FeedbackThread(handler, RuntimeEnvironment.getApplication(), request).start();
        FeedTestServer.await(() -> !got.isEmpty());
        assertEquals(1, got.size());
        // The thread reports back with the same request object it was given, so its fields carry
        // the results.
        assertSame(request, got.get(0).obj);
        return got.get(0);
    }

    @Test
    public void aFullLoadAsksForTheAppsConversationAndKeepsItForTheCachedMode() throws Exception {
        // Going by the query below, the arguments are the app key, min_id 3, max_id 9 and count
        // 20; the last one is the mode.
        FeedbackRequest full = new FeedbackRequest("key1", 3, 9, 20, 1, 4);
        Message msg = load(full, "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + "{\"id\":7,\"type\":0,\"content\":\"the app crashes\",\"timestamp\":100},"
                + "{\"id\":8,\"type\":1,\"content\":\"fixed in the next version\",\"timestamp\":200,\"image_url\":\"http://i/1.png\"}]}");
        assertEquals(10, msg.what);
        // Parameters are sent in this fixed order: appkey, count, min_id, max_id.
        assertEquals("appkey=key1&count=20&min_id=3&max_id=9", FeedTestServer.queries.get(LIST).getEncodedQuery());
        assertEquals(2, full.olderItems.size());
        assertEquals("fixed in the next version", full.olderItems.get(1).content);
        assertEquals(1, full.olderItems.get(1).type);
        assertFalse(full.hasMore);

        // the screen's first load (mode 5) shows the kept copy without asking the server
        int asked = FeedTestServer.requestsTo(LIST).size();
        // The error answer would fail this load if it reached the server, so a 10 here can only
        // come from the kept copy.
        FeedbackRequest cached = new FeedbackRequest("key1", 0, 0, -1, 2, 5);
        assertEquals(10, load(cached, "{\"message\":\"error\"}").what);
        assertEquals(asked, FeedTestServer.requestsTo(LIST).size());
        assertEquals(2, cached.olderItems.size());
        assertEquals(7, cached.olderItems.get(0).id);
    }

    @Test
    public void anAnswerOtherThanSuccessIsAnApiErrorAndNothingIsKept() throws Exception {
        FeedbackRequest request = new FeedbackRequest("key2", 0, 5, -1, 1, 1);
        Message msg = load(request, "{\"message\":\"error\"}");
        assertEquals(11, msg.what);
        assertEquals(17, msg.arg1);
        // min_id 0 and count -1 are left out of the query, so only appkey and max_id=5 are sent.
        assertEquals("appkey=key2&max_id=5", FeedTestServer.queries.get(LIST).getEncodedQuery());
        // A failed answer leaves hasMore true.
        assertTrue(request.hasMore);

        FeedbackRequest cached = new FeedbackRequest("key2", 0, 0, -1, 2, 5);
        assertEquals(10, load(cached, "{\"message\":\"error\"}").what);
        // Nothing was kept for "key2" because its load failed, so the cached mode succeeds with an
        // empty list; the kept copy is per app key.
        assertTrue(cached.olderItems.isEmpty());
    }
}
