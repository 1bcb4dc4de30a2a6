package com.ss.android.article.base.feature.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.update.detail.ActionThread;
import com.ss.android.article.base.feature.update.detail.DeleteCommentTask;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateUser;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions on an update against an update server on 127.0.0.1: a reply posted through
 * ActionThread (its request, the server's comment handed back, a refused post) and a reply
 * deleted through DeleteCommentTask (the ids the server names handed to the handler).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActionsTest {
    // ApiUrls builds its endpoints once, when it loads: the server takes the port they name
    private static HttpServer server;
    private static volatile String answer;
    private static volatile String path;
    private static volatile Uri query;

    private static synchronized void startServer() throws Exception {
        if (server != null) {
            return;
        }
        HttpServer first = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        UrlUtils.setApiHost("http://127.0.0.1:" + first.getAddress().getPort());
        Uri url = Uri.parse(ApiUrls.DongtaiCommentActionUrl);
        assertEquals("127.0.0.1", url.getHost());
        if (url.getPort() == first.getAddress().getPort()) {
            server = first;
        } else {
            first.stop(0);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        }
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            query = Uri.parse("?" + exchange.getRequestURI().getRawQuery());
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Message await(List<Message> got) throws Exception {
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static Handler collector(List<Message> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
    }

    private static DiggRequest reply() {
        UpdateUser author = new UpdateUser(9L);
        author.screenName = "Bob";
        UpdateComment replied = new UpdateComment(11L);
        replied.user = author;
        return new DiggRequest(7L, author, replied, "nice post");
    }

    @Test
    public void aReplyIsPostedWithItsTargetAndTheServersCommentComesBack() throws Exception {
        startServer();
        answer = "{\"message\":\"success\",\"data\":{\"comment\":{\"id\":55,\"content\":\"nice post\","
                + "\"create_time\":1500,\"user\":{\"user_id\":3,\"screen_name\":\"Ann\"}}}}";
        List<Message> got = new ArrayList<>();
        DiggRequest request = reply();
        new ActionThread(RuntimeEnvironment.getApplication(), collector(got), request).start();
        Message msg = await(got);

        assertEquals("/dongtai/comment/action/", path);
        assertEquals("7", query.getQueryParameter("id"));
        assertEquals("nice post", query.getQueryParameter("content"));
        assertEquals("11", query.getQueryParameter("reply_comment_id"));
        assertEquals("9", query.getQueryParameter("reply_user_id"));
        assertEquals(1005, msg.what);
        assertSame(request, msg.obj);
        assertEquals(55L, request.comment.id);
        assertEquals("Ann", request.comment.user.screenName);
        assertEquals(1500L, request.comment.createTime);
    }

    @Test
    public void aReplyTheServerRefusesIsReportedAsFailed() throws Exception {
        startServer();
        answer = "{\"message\":\"error\",\"data\":{\"name\":\"ban\"}}";
        List<Message> got = new ArrayList<>();
        DiggRequest request = reply();
        new ActionThread(RuntimeEnvironment.getApplication(), collector(got), request).start();

        assertEquals(1006, await(got).what);
        assertEquals(null, request.comment);
    }

    @Test
    public void aDeletedReplyHandsOnTheUpdatesTheServerNames() throws Exception {
        startServer();
        answer = "{\"message\":\"success\",\"data\":{\"dongtai_id\":21,\"dongtai_comment_id\":11,"
                + "\"reply_dongtai_id\":7}}";
        List<Message> got = new ArrayList<>();
        new DeleteCommentTask(RuntimeEnvironment.getApplication(), collector(got), 11L, 6).start();
        Message msg = await(got);

        assertEquals("/dongtai/group_comment/delete/", path);
        assertEquals("11", query.getQueryParameter("id"));
        assertEquals(10001, msg.what);
        DeleteCommentTask.Result result = (DeleteCommentTask.Result) msg.obj;
        assertEquals(0, result.errorCode);
        assertEquals(Long.valueOf(21L), result.dongtaiIds.get(0));
        assertEquals(Long.valueOf(7L), result.replyPairs.get(0).first);
        assertEquals(Long.valueOf(11L), result.replyPairs.get(0).second);
    }
}
