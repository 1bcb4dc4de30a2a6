/*
 * Runs ReportTask against the test server and captures the messages it posts to a main-looper
 * Handler. The report helper builds a task for one user and comment, starts it, waits for exactly
 * one message and returns it. The test checks that a success posts what 1034 with only the named
 * ids sent, that user id 0 posts what 1035 with arg1 18 and makes no request, and that an "error"
 * answer posts what 1035 with arg1 17.
 */
package com.ss.android.article.base.feature.user.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules of a user report (ReportTask): what it names goes with it (the comment, not the ids
 * not set); a report without a user asks nothing and fails with tip 18; the server's refusal is a
 * failure with tip 17.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {
    private static final String REPORT = "/feedback/1/report_user/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();
    /**
     * A thread-safe list, so the handler's adds and the test's waiting reads don't conflict.
     */
    private final List<Message> got = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because Android recycles the original once handleMessage
            // returns.
            got.add(Message.obtain(msg));
        }
    };

    private Message report(long userId, long commentId) throws InterruptedException {
        got.clear();
        // Report type 3 and an empty fourth argument; the empty value must not appear as content=
        // in the post.
        ReportTask task = new ReportTask(RuntimeEnvironment.getApplication(), handler, 3, "", userId);
        task.commentId = commentId;
        task.start();
        FeedTestServer.await(() -> !got.isEmpty());
        // Exactly one message per report: the task reports success or failure once.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void aReportSendsWhatItNamesAndFailsWithoutAUserOrOnARefusal() throws Exception {
        FeedTestServer.answers.put(REPORT, "{\"message\":\"success\"}");
        assertEquals(1034, report(42L, 11L).what);
        String post = FeedTestServer.request(REPORT);
        // Only the user, the comment and the report type are sent; the group and update ids were
        // never set.
        assertTrue(post, post.contains("user_id=42") && post.contains("comment_id=11") && post.contains("report_type=3"));
        assertFalse(post, post.contains("group_id") || post.contains("update_id") || post.contains("content="));

        Message noUser = report(0L, 11L);
        assertEquals(1035, noUser.what);
        assertEquals(18, noUser.arg1);
        // Still one request in total: the report without a user failed before asking the server.
        assertEquals(1, FeedTestServer.requestsTo(REPORT).size());

        FeedTestServer.answers.put(REPORT, "{\"message\":\"error\"}");
        // Comment id 0 here, with the server now refusing.
        Message refused = report(42L, 0L);
        assertEquals(1035, refused.what);
        assertEquals(17, refused.arg1);
    }
}
