/*
 * Checks that SubscribeManager.refreshSubscribeList fills the list that copySubscribeList copies
 * out with the accounts of the server's answer, and that an answer with refresh false leaves that
 * list as it was. The FeedTestServer.Up rule keeps the server running for the test. refresh() is
 * the shared step: it sets the canned answer, triggers the refresh and waits for it to finish.
 */
package com.ss.android.article.base.feature.subscribe.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's subscriptions: refreshed from the subscription list API on 127.0.0.1, the accounts of
 * the answer become the list; an answer that says nothing changed (no "refresh") keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeManagerTest {
    private static final String PATH = "/entry/subscription_list/v1/";

    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private static List<SubscribeEntry> refresh(SubscribeManager manager, String answer) throws Exception {
        FeedTestServer.answers.put(PATH, answer);
        // Forgetting the previous query lets queries.containsKey prove that this refresh reached
        // the server.
        FeedTestServer.queries.remove(PATH);
        manager.refreshSubscribeList();
        // Waiting until store.loading is also false ensures the answer was applied before the list
        // is copied.
        assertTrue(FeedTestServer.await(() -> FeedTestServer.queries.containsKey(PATH) && !manager.store.loading));
        List<SubscribeEntry> list = new ArrayList<>();
        manager.copySubscribeList(list);
        return list;
    }

    @Test
    public void theSubscriptionsComeFromTheServerAndAnUnchangedAnswerKeepsThem() throws Exception {
        SubscribeManager manager = SubscribeManager.getInstance();

        List<SubscribeEntry> list = refresh(manager, "{\"message\":\"success\",\"data\":{\"version\":\"3\",\"refresh\":true,"
                + "\"data\":[{\"id\":7001,\"name\":\"Daily Tech\"},{\"id\":7002,\"name\":\"Garden Life\"}]}}");
        // The first refresh must send req_type 1.
        assertEquals("1", FeedTestServer.queries.get(PATH).getQueryParameter("req_type"));
        assertEquals(2, list.size());
        assertEquals(7001L, list.get(0).id);
        assertEquals("Daily Tech", list.get(0).entryItem.mName);
        assertEquals("Garden Life", list.get(1).entryItem.mName);

        // The second answer has refresh false and an empty data array. Its request must carry
        // version 3 from the first answer, and the two accounts must stay.
        list = refresh(manager, "{\"message\":\"success\",\"data\":{\"version\":\"3\",\"refresh\":false,\"data\":[]}}");
        assertEquals("3", FeedTestServer.queries.get(PATH).getQueryParameter("version"));
        assertEquals(2, list.size());
    }
}
