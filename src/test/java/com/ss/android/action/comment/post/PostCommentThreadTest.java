package com.ss.android.action.comment.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.account.AccountManager2;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A comment posted on an item: the form sent to the account server's post-message URL (platforms
 * joined, the item's ids, the inverted is_comment, the reply target), the server's comment handed
 * back with the item's group id (1009), and a session that expired reported as its error code
 * (1010).
 */
@RunWith(RobolectricTestRunner.class)
public class PostCommentThreadTest {
    private HttpServer server;
    private volatile String answer;
    private volatile String path;
    private volatile Uri form;
    private final List<Message> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                form = Uri.parse("?" + buffer.toString("UTF-8"));
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        AccountManager2.setHosts(host, host);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Message post(long replyTo) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                results.add(copy);
            }
        };
        FeedItem item = new FeedItem(ItemType.ARTICLE, 42L, 43L, 1) {
        };
        new PostCommentThread(RuntimeEnvironment.getApplication(), handler, Arrays.asList("weixin", "qzone"),
                "nice", item, 0L, null, true, 7, replyTo).run();
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void commentIsPostedAndTheServersCommentHandedBack() {
        answer = "{\"message\":\"success\",\"data\":{\"id\":99,\"text\":\"nice\",\"user_name\":\"u\"}}";
        Message done = post(5L);

        assertEquals(Uri.parse(AccountManager2.postMessageUrl).getPath(), path);
        assertEquals("weixin,qzone", form.getQueryParameter("platform"));
        assertEquals("42", form.getQueryParameter("group_id"));
        assertEquals("43", form.getQueryParameter("item_id"));
        assertEquals("nice", form.getQueryParameter("text"));
        assertEquals("0", form.getQueryParameter("is_comment"));
        assertEquals("5", form.getQueryParameter("reply_to_comment_id"));
        assertNull(form.getQueryParameter("ad_id"));
        assertEquals(1009, done.what);
        assertEquals(7, done.arg2);
        CommentItem comment = (CommentItem) done.obj;
        assertEquals(99L, comment.commentId);
        assertEquals(42L, comment.groupId);
    }

    @Test
    public void expiredSessionsAreReportedAsTheirErrorCodes() {
        answer = "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}";
        Message account = post(0L);
        assertNull(form.getQueryParameter("reply_to_comment_id"));
        assertEquals(1010, account.what);
        assertEquals(105, account.arg1);

        answer = "{\"message\":\"error\",\"expired_platform\":\"weixin\",\"data\":{\"name\":\"session_expired\"}}";
        Message platform = post(0L);
        assertEquals(1010, platform.what);
        assertEquals(108, platform.arg1);
        assertEquals("weixin", platform.obj);
    }
}
