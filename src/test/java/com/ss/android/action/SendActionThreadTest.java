/*
 * Drives SendActionThread synchronously against the local FeedTestServer and checks both the JSON
 * it posts and the message codes it delivers. Each test points the account hosts at the server and
 * runs the thread's body on the test thread. It then idles the main looper so the handler's
 * messages land in results in the order they were sent.
 */
package com.ss.android.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.model.ItemAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A digg of an item: the action request built (action, type, group id, time in seconds), posted
 * gzipped to the account server's action URL, and the server's answer reported to the handler
 * (1005 on success, 1006 otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class SendActionThreadTest {
    private static final String ACTION = "/2/data/item_action/";
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();
    /**
     * Message codes in the order the handler received them. There is one list per test instance,
     * so each test starts empty.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
    }

    /**
     * Runs the thread body inline rather than calling start(), so the request has finished before
     * the looper is idled. Idling is what delivers the posted messages to handleMessage.
     */
    private void send(ItemAction action) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        new SendActionThread(RuntimeEnvironment.getApplication(), handler, action).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void diggIsPostedToTheActionUrlAndTheAnswerReported() throws Exception {
        FeedTestServer.answers.put(ACTION, "{\"message\":\"success\"}");
        send(new ItemAction("digg", 42L, 1, 1500000000000L));

        JSONObject body = new JSONObject(FeedTestServer.body(FeedTestServer.request(ACTION)));
        JSONObject action = body.getJSONArray("actions").getJSONObject(0);
        assertEquals("digg", action.getString("action"));
        assertEquals(1, action.getInt("type"));
        assertEquals(42L, action.getLong("id"));
        // The item's time is given in milliseconds and sent in seconds: 1500000000000 / 1000 =
        // 1500000000.
        assertEquals(1500000000L, action.getLong("timestamp"));

        // A second send with the answer switched to an error, so results then holds the success
        // code followed by the failure code.
        FeedTestServer.answers.put(ACTION, "{\"message\":\"error\"}");
        send(new ItemAction("digg", 42L, 1, 1500000000000L));
        assertEquals(List.of(1005, 1006), results);
    }

    @Test
    public void anInvalidActionSendsNothing() {
        // A group id of 0 makes the action invalid: no request reaches the server and no message
        // is posted.
        send(new ItemAction("digg", 0L, 1, 1500000000000L));
        assertEquals(null, FeedTestServer.request(ACTION));
        assertEquals(0, results.size());
    }
}
