/*
 * Tests build an ArticleListPresenter directly, with a FeedRequestState for a category, set
 * FeedTestServer's reply for the feed path, call requestRefresh and wait for the loading flag to
 * turn false before checking the recorded query and the presenter's items. Two tests load a
 * category once online, then load it again through a new presenter while the server answers with
 * an error, to show the items come back from what the first load stored. The last test needs no
 * server: it sets queryId, loading and feedState by hand and calls canLoad and
 * onArticleQueryResult directly.
 */
package com.ss.android.article.base.feature.feed.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ss.android.article.base.app.FeedSignUtils;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.model.CellRef;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import org.robolectric.RobolectricTestRunner;

/**
 * A category's feed loaded through the list presenter: its FeedLoadTask asks the feed API on
 * 127.0.0.1 for the category, and the articles of the answer land in the presenter's list, newest
 * first; a failed answer leaves the list as it was and ends the load.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListPresenterTest {
    /**
     * Path key shared by the server's answers and queries maps; it must match the presenter's
     * request path.
     */
    private static final String FEED = "/api/news/feed/v46/";

    /**
     * Public because JUnit only applies a rule held in a public field.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** One feed cell as the feed API sends it: the article's JSON as the text of "content". */
    static JSONObject cell(long groupId, String title, long behotTime) throws Exception {
        // Group and item ids are the same here, as are behot_time and cursor; the ids test builds
        // its own article so that they differ.
        JSONObject article = new JSONObject()
                .put("cell_type", 0)
                .put("group_id", groupId)
                .put("item_id", groupId)
                .put("title", title)
                .put("behot_time", behotTime)
                .put("cursor", behotTime);
        return new JSONObject().put("content", article.toString());
    }

    /**
     * Wraps the cells in a success reply with has_more true; with no cells the data array is
     * empty.
     */
    static String feed(JSONObject... cells) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject c : cells) {
            data.put(c);
        }
        return new JSONObject().put("message", "success").put("has_more", true).put("data", data).toString();
    }

    /**
     * Both listParams and its categoryKey carry the category; without listParams canLoad refuses
     * every load, as the last test shows.
     */
    private static ArticleListPresenter presenter(String category) {
        ArticleListPresenter presenter = new ArticleListPresenter();
        presenter.listParams = new FeedRequestState(category);
        presenter.listParams.categoryKey = category;
        return presenter;
    }

    @Test
    public void aCategorysArticlesComeFromTheFeedServerIntoTheList() throws Exception {
        FeedSignUtils.init();
        FeedTestServer.answers.put(FEED, feed(cell(101L, "First news", 2000L), cell(102L, "Second news", 1500L)));
        ArticleListPresenter presenter = presenter("news_tech");

        // The key FeedCellKey.create(7, "pull"); the query's refresh_reason is checked as "1"
        // below.
        presenter.requestRefresh(FeedCellKey.create(7, "pull"), false);
        // Checked right after the call, before any wait, so requestRefresh sets the loading flag
        // on the calling thread.
        assertTrue(presenter.loading.get());
        // The loading flag turning false marks the end of the load task, success or failure.
        assertTrue(FeedTestServer.await(() -> !presenter.loading.get()));

        Uri query = FeedTestServer.queries.get(FEED);
        assertNotNull(query);
        assertEquals("news_tech", query.getQueryParameter("category"));
        assertEquals("1", query.getQueryParameter("refresh_reason"));
        // Items keep the reply's order, newest first: behot 2000, then 1500.
        assertEquals(2, presenter.items.size());
        CellRef first = presenter.items.get(0);
        assertEquals("First news", first.article.title);
        assertEquals(101L, first.article.groupId);
        assertEquals(1500L, presenter.items.get(1).behotTime);
        // Once the load ends, the refreshing flag is also cleared.
        assertFalse(presenter.refreshing.get());
    }

    @Test
    public void anErrorAnswerKeepsTheListAndEndsTheLoad() throws Exception {
        FeedSignUtils.init();
        // A reply whose message is not "success" makes the load fail.
        FeedTestServer.answers.put(FEED, "{\"message\":\"error\"}");
        ArticleListPresenter presenter = presenter("news_game");

        presenter.requestRefresh(FeedCellKey.create(7, "pull"), false);
        assertTrue(FeedTestServer.await(() -> !presenter.loading.get()));

        assertEquals("news_game", FeedTestServer.queries.get(FEED).getQueryParameter("category"));
        // The presenter started empty and stays empty; the failed reply adds nothing.
        assertTrue(presenter.items.isEmpty());
        assertFalse(presenter.refreshing.get());
    }

    @Test
    public void aCategoryLoadedOnceIsShownFromTheCacheWhenTheServerFails() throws Exception {
        FeedSignUtils.init();
        FeedTestServer.answers.put(FEED, feed(cell(201L, "Kept news", 3000L)));
        // This first presenter's successful load stores the category's items, which the second
        // presenter gets back.
        ArticleListPresenter online = presenter("news_cached");
        online.requestRefresh(FeedCellKey.create(7, "pull"), false);
        assertTrue(FeedTestServer.await(() -> !online.loading.get()));
        assertEquals(1, online.items.size());

        FeedTestServer.answers.put(FEED, "{\"message\":\"error\"}");
        // A new presenter for the same category, so its items can only come from what the first
        // load stored.
        ArticleListPresenter later = presenter("news_cached");
        later.requestRefresh(FeedCellKey.create(0, ""), false);
        // Waits for both conditions, not only the end of loading, so the test does not check items
        // before they are filled.
        assertTrue(FeedTestServer.await(() -> !later.loading.get() && !later.items.isEmpty()));
        assertEquals("Kept news", later.items.get(0).article.title);
    }

    @Test
    public void anArticleFromTheCacheKeepsItsGroupAndItemIds() throws Exception {
        FeedSignUtils.init();
        // item_id 302 differs from group_id 301, so mixing up the two fields after the cache round
        // trip would fail the assertions.
        JSONObject article = new JSONObject().put("cell_type", 0).put("group_id", 301L).put("item_id", 302L)
                .put("title", "Kept ids").put("behot_time", 4000L).put("cursor", 4000L);
        FeedTestServer.answers.put(FEED, feed(new JSONObject().put("content", article.toString())));
        ArticleListPresenter online = presenter("news_ids");
        online.requestRefresh(FeedCellKey.create(7, "pull"), false);
        assertTrue(FeedTestServer.await(() -> !online.loading.get()));

        FeedTestServer.answers.put(FEED, "{\"message\":\"error\"}");
        ArticleListPresenter later = presenter("news_ids");
        later.requestRefresh(FeedCellKey.create(0, ""), false);
        assertTrue(FeedTestServer.await(() -> !later.loading.get() && !later.items.isEmpty()));
        assertEquals(301L, later.items.get(0).article.groupId);
        assertEquals(302L, later.items.get(0).article.itemId);
    }

    @Test
    public void onlyTheAnswerToTheLatestRequestIsTaken() throws Exception {
        ArticleListPresenter presenter = presenter("news_old");
        // The presenter's current query id is 5 and it is marked as loading, with no request
        // actually running.
        presenter.queryId = 5;
        presenter.loading.set(true);
        // a request is running: another is refused
        assertFalse(presenter.canLoad(false, true));

        // The first constructor argument, 4, is older than queryId 5, so this result is dropped:
        // items stay empty and loading stays true.
        ArticleQueryObj stale = new ArticleQueryObj(4, "news_old", false, 0L, 0L, false, "pull", null, null, 0, 0L);
        stale.data = new ArrayList<>();
        stale.data.add(new CellRef(0, "news_old", 100L));
        presenter.onArticleQueryResult(true, stale);
        assertTrue(presenter.items.isEmpty());
        assertTrue(presenter.loading.get());

        // no more pages: a load-more is refused, a refresh is not
        presenter.loading.set(false);
        // One item, so the list is not empty; with hasMore false, canLoad refuses a load-more
        // (first argument false) but allows a refresh (true).
        presenter.items.add(new CellRef(0, "news_old", 100L));
        presenter.feedState.get().hasMore = false;
        assertFalse(presenter.canLoad(false, true));
        assertTrue(presenter.canLoad(true, true));
        // without a list to load into there is nothing to do
        presenter.listParams = null;
        // With listParams null, even a refresh is refused.
        assertFalse(presenter.canLoad(true, true));
    }
}
