/*
 * Runs PostCommentThread inline against FeedTestServer and inspects the posted form together with
 * the last message its handler received. The helper sets the answer for the post-message URL's
 * path, runs the thread and idles the main looper. It then reads the form the server kept for that
 * path. The server parses a POST body as a query, so form fields read like query parameters.
 */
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
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * Holds copies of every message received. The handler copies because the looper recycles a
     * Message after handleMessage returns, so fields read later could otherwise be cleared.
     */
    private final List<Message> results = new ArrayList<>();
    private Uri form;

    @Before
    public void setUp() throws Exception {
        AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
    }

    private Message post(long replyTo, String answer) {
        // Only the path is used as the answer key, because the server matches answers by path, not
        // by host or query.
        String path = Uri.parse(AccountManager2.postMessageUrl).getPath();
        FeedTestServer.answers.put(path, answer);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                results.add(copy);
            }
        };
        // Group id 42 and item id 43 appear in the form as group_id and item_id.
        FeedItem item = new FeedItem(ItemType.ARTICLE, 42L, 43L, 1) {
        };
        // The 7 comes back as the result message's arg2, and the true flag goes out as
        // is_comment=0.
        new PostCommentThread(RuntimeEnvironment.getApplication(), handler, Arrays.asList("weixin", "qzone"),
                "nice", item, 0L, null, true, 7, replyTo).run();
        shadowOf(Looper.getMainLooper()).idle();
        form = FeedTestServer.queries.get(path);
        // Returns the last message, so each call sees its own result even when results already
        // holds earlier ones.
        return results.get(results.size() - 1);
    }

    @Test
    public void commentIsPostedAndTheServersCommentHandedBack() {
        Message done = post(5L, "{\"message\":\"success\",\"data\":{\"id\":99,\"text\":\"nice\",\"user_name\":\"u\"}}");
        assertEquals("weixin,qzone", form.getQueryParameter("platform"));
        assertEquals("42", form.getQueryParameter("group_id"));
        assertEquals("43", form.getQueryParameter("item_id"));
        assertEquals("nice", form.getQueryParameter("text"));
        assertEquals("0", form.getQueryParameter("is_comment"));
        // Reply id 5 is sent as reply_to_comment_id. With replyTo 0 the field is left out, as the
        // expired-session test checks.
        assertEquals("5", form.getQueryParameter("reply_to_comment_id"));
        assertNull(form.getQueryParameter("ad_id"));
        assertEquals(1009, done.what);
        assertEquals(7, done.arg2);
        // The server's data object becomes a CommentItem whose id, 99, comes from the answer and
        // whose groupId, 42, comes from the item, not the answer.
        CommentItem comment = (CommentItem) done.obj;
        assertEquals(99L, comment.commentId);
        assertEquals(42L, comment.groupId);
    }

    @Test
    public void expiredSessionsAreReportedAsTheirErrorCodes() {
        // Without expired_platform the expiry is the account's, reported with arg1 105.
        Message account = post(0L, "{\"message\":\"error\",\"data\":{\"name\":\"session_expired\"}}");
        assertNull(form.getQueryParameter("reply_to_comment_id"));
        assertEquals(1010, account.what);
        assertEquals(105, account.arg1);

        // With expired_platform the same error gives arg1 108, with the platform name as obj.
        Message platform = post(0L, "{\"message\":\"error\",\"expired_platform\":\"weixin\",\"data\":{\"name\":\"session_expired\"}}");
        assertEquals(1010, platform.what);
        assertEquals(108, platform.arg1);
        assertEquals("weixin", platform.obj);
    }
}
