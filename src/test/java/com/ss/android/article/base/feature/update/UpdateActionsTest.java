/*
 * Runs ActionThread and DeleteCommentTask on their own threads against canned FeedTestServer
 * answers and collects what they post to a main-looper Handler. collector() copies each message
 * into a list, and await() polls until the list is non-empty, then demands exactly one message.
 * The reply tests check the posted query parameters, the what code and the comment parsed into the
 * request. The delete test checks the Result that is handed over.
 */
package com.ss.android.article.base.feature.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.update.detail.ActionThread;
import com.ss.android.article.base.feature.update.detail.DeleteCommentTask;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions on an update against an update server on 127.0.0.1: a reply posted through
 * ActionThread (its request, the server's comment handed back, a refused post) and a reply
 * deleted through DeleteCommentTask (the ids the server names handed to the handler).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActionsTest {
    private static final String ACTION = "/dongtai/comment/action/";
    private static final String DELETE = "/dongtai/group_comment/delete/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * The poll's result is ignored; if nothing arrived, the size check fails with 0.
     */
    private static Message await(List<Message> got) throws Exception {
        FeedTestServer.await(() -> !got.isEmpty());
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static Handler collector(List<Message> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the Looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
    }

    /**
     * Builds a reply on update 7 to comment 11 by user 9; the query assertions expect exactly
     * these as id, reply_comment_id and reply_user_id.
     */
    private static DiggRequest reply() {
        UpdateUser author = new UpdateUser(9L);
        author.screenName = "Bob";
        UpdateComment replied = new UpdateComment(11L);
        replied.user = author;
        return new DiggRequest(7L, author, replied, "nice post");
    }

    @Test
    public void aReplyIsPostedWithItsTargetAndTheServersCommentComesBack() throws Exception {
        FeedTestServer.answers.put(ACTION, "{\"message\":\"success\",\"data\":{\"comment\":{\"id\":55,\"content\":\"nice post\","
                + "\"create_time\":1500,\"user\":{\"user_id\":3,\"screen_name\":\"Ann\"}}}}");
        List<Message> got = new ArrayList<>();
        DiggRequest request = reply();
        new ActionThread(RuntimeEnvironment.getApplication(), collector(got), request).start();
        Message msg = await(got);

        Uri query = FeedTestServer.queries.get(ACTION);
        assertEquals("7", query.getQueryParameter("id"));
        assertEquals("nice post", query.getQueryParameter("content"));
        assertEquals("11", query.getQueryParameter("reply_comment_id"));
        assertEquals("9", query.getQueryParameter("reply_user_id"));
        // A what of 1005 comes with the same request object as obj, and the server's comment id,
        // author and create_time are parsed into request.comment.
        assertEquals(1005, msg.what);
        assertSame(request, msg.obj);
        assertEquals(55L, request.comment.id);
        assertEquals("Ann", request.comment.user.screenName);
        assertEquals(1500L, request.comment.createTime);
    }

    @Test
    public void aReplyTheServerRefusesIsReportedAsFailed() throws Exception {
        FeedTestServer.answers.put(ACTION, "{\"message\":\"error\",\"data\":{\"name\":\"ban\"}}");
        List<Message> got = new ArrayList<>();
        DiggRequest request = reply();
        new ActionThread(RuntimeEnvironment.getApplication(), collector(got), request).start();

        // An answer whose message is not success gives a what of 1006 and leaves request.comment
        // null.
        assertEquals(1006, await(got).what);
        assertEquals(null, request.comment);
    }

    @Test
    public void aDeletedReplyHandsOnTheUpdatesTheServerNames() throws Exception {
        FeedTestServer.answers.put(DELETE, "{\"message\":\"success\",\"data\":{\"dongtai_id\":21,\"dongtai_comment_id\":11,"
                + "\"reply_dongtai_id\":7}}");
        List<Message> got = new ArrayList<>();
        // Asks to delete comment 11, which the query must carry as id.
        new DeleteCommentTask(RuntimeEnvironment.getApplication(), collector(got), 11L, 6).start();
        Message msg = await(got);

        assertEquals("11", FeedTestServer.queries.get(DELETE).getQueryParameter("id"));
        // The answer's dongtai_id 21 becomes the first entry of dongtaiIds. reply_dongtai_id 7 and
        // dongtai_comment_id 11 become the first reply pair, as first and second.
        assertEquals(10001, msg.what);
        DeleteCommentTask.Result result = (DeleteCommentTask.Result) msg.obj;
        assertEquals(0, result.errorCode);
        assertEquals(Long.valueOf(21L), result.dongtaiIds.get(0));
        assertEquals(Long.valueOf(7L), result.replyPairs.get(0).first);
        assertEquals(Long.valueOf(11L), result.replyPairs.get(0).second);
    }
}
