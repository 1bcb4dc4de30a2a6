/*
 * Exercises the batch action service end to end against the local test server, which the Up rule
 * brings up around each test. Each test first puts work into the article cache and polls until it
 * is stored. That work is a pending like through AppData, an item action through ActionManager, or
 * an offline digg through ActionController. runService then clears the recorded queries, creates
 * and starts the service, and waits for its sync thread to end. Only after that does the test read
 * what the server received and what the cache still holds. The canned answer per path decides the
 * outcome: "success" removes the work, anything else keeps it.
 */
package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.action.ActionManager;
import com.ss.android.model.ItemAction;
import com.ss.android.model.PendingRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The batch service sends the requests a cell queued (a video's like, as FeedVideoCell queues it
 * and starts the service) to the server on 127.0.0.1: a request the server accepts leaves the
 * queue; a refused one stays with one more try counted. The stored item actions go in one batch,
 * kept until the server accepts it; a digg made offline goes in the item batch's "action_unit".
 */
@RunWith(RobolectricTestRunner.class)
public class BatchActionServiceTest {
    /**
     * FeedTestServer's answers and queries are static maps keyed by URL path, shared by all tests
     * in the class.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void aQueuedLikeIsSentAndLeavesTheQueueOnlyWhenAccepted() throws Exception {
        // Only the path is kept, since the server's maps are keyed by path whatever host the URL
        // names.
        String path = Uri.parse(ApiUrls.EntityLikeUrl).getPath();
        Context app = RuntimeEnvironment.getApplication();
        ArticleCache db = ArticleCache.getInstance(app);

        FeedTestServer.answers.put(path, "{\"message\":\"error\"}");
        PendingRequest refused = queueLike(db, "41");
        runService(app);
        assertEquals("41", FeedTestServer.queries.get(path).getQueryParameter("entity_id"));
        // The refused like stays in the cache with retryCount raised from 0 to 1; the store is
        // asynchronous, hence the poll.
        assertTrue(FeedTestServer.await(() -> db.getItem(0) != null && db.getItem(0).retryCount == 1));
        assertEquals(refused, db.getItem(0));

        FeedTestServer.answers.put(path, "{\"message\":\"success\"}");
        // Queued behind the refused "41", which still has one retry counted.
        queueLike(db, "42");
        runService(app);
        // The "1" in entityJson reaches the server as a query parameter.
        assertEquals("1", FeedTestServer.queries.get(path).getQueryParameter("like_status"));
        // Under the success answer both "41" and "42" are sent and accepted, so nothing is left
        // from bound 0; the refused like was retried, not dropped.
        assertTrue(FeedTestServer.await(() -> db.getItem(0) == null));
    }

    @Test
    public void storedActionsAreSentInOneBatchAndKeptUntilAccepted() throws Exception {
        Uri api = Uri.parse(ApiUrls.EntityLikeUrl);
        // Points both account hosts at the test server's scheme and authority, taken from the like
        // URL, so the batch URL built from them lands on the same server.
        AccountManager2.setHosts(api.getScheme() + "://" + api.getAuthority(), api.getScheme() + "://" + api.getAuthority());
        String path = Uri.parse(AccountManager2.BATCH_ACTION_URL).getPath();
        Context app = RuntimeEnvironment.getApplication();
        ArticleCache db = ArticleCache.getInstance(app);
        // a comment delete the server refused, kept for the batch (UpdateManager)
        ActionManager.onAction(new ItemAction("delete", 99L, 5, System.currentTimeMillis()));
        // Storing the action happens off this thread, so the test polls for it.
        assertTrue(FeedTestServer.await(() -> deleteQueued(db)));

        FeedTestServer.answers.put(path, "{\"message\":\"error\"}");
        runService(app);
        String batch = FeedTestServer.body(FeedTestServer.request(path));
        // Checks action, type and id in that order; the rest of the entry varies from run to run.
        assertTrue(batch, batch.contains("{\"action\":\"delete\",\"type\":5,\"id\":99,"));
        // The refused batch leaves the delete queued for the next run.
        assertTrue(deleteQueued(db));

        FeedTestServer.answers.put(path, "{\"message\":\"success\"}");
        runService(app);
        // After the accepted batch, group 99 is gone from the pending v3 list.
        assertFalse(deleteQueued(db));
    }

    @Test
    public void aDiggMadeOfflineIsSentInTheItemBatch() throws Exception {
        Uri api = Uri.parse(ApiUrls.EntityLikeUrl);
        AccountManager2.setHosts(api.getScheme() + "://" + api.getAuthority(), api.getScheme() + "://" + api.getAuthority());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the digg is stored in the cache instead of sent; the original
        // info is kept to restore below.
        shadowOf(network).setActiveNetworkInfo(null);
        // The unit asserted below starts with digg-1002-1002-0-, so this call records a digg of
        // that article.
        new ActionController(app).sendActionAt(1, new Article(1002L, 1002L, 0), 0);
        assertTrue(FeedTestServer.await(() -> !ArticleCache.getInstance(app).getPendingItemActions(0).isEmpty()));

        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, the service sends the stored digg in the item batch.
        runService(app);
        String unit = FeedTestServer.queries.get(Uri.parse(AccountManager2.BATCH_ITEM_ACTION_URL).getPath()).getQueryParameter("action_unit");
        assertTrue(unit, unit.startsWith("digg-1002-1002-0-"));
    }

    private static boolean deleteQueued(ArticleCache db) {
        // Matches on group id only, so any pending v3 action on group 99 counts.
        return db.getPendingItemActionsV3(0).stream().anyMatch(action -> action.item.groupId == 99L);
    }

    /** Queues the like as FeedVideoCell does. */
    private static PendingRequest queueLike(ArticleCache db, String entityId) throws Exception {
        PendingRequest request = new PendingRequest(1, entityId, System.currentTimeMillis());
        // entityJson carries the same entity_id and like_status that the server later sees as
        // query parameters.
        request.entityJson = "{\"entity_id\":\"" + entityId + "\",\"like_status\":\"1\"}";
        request.requestMethod = 1;
        request.url = ApiUrls.EntityLikeUrl;
        AppData.getInstance().addPendingRequest(request);
        // Polls until a lookup just below the request's time returns this very request, so the
        // like is stored before the service starts.
        assertTrue(FeedTestServer.await(() -> request.equals(db.getItem(request.time - 1))));
        return request;
    }

    /** Starts the service as FeedVideoCell does and waits for its sync to end. */
    private static void runService(Context app) throws Exception {
        // Cleared so that the following assertions see only this run's requests.
        FeedTestServer.queries.clear();
        BatchActionService service = Robolectric.buildService(BatchActionService.class,
                new Intent(app, BatchActionService.class)).create().startCommand(0, 1).get();
        // A null syncThread marks the sync's end; waiting on it keeps the assertions from racing
        // the service's worker thread.
        assertTrue(FeedTestServer.await(() -> service.syncThread == null));
    }
}
