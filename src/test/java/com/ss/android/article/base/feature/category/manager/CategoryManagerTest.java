/*
 * Starts CategoryManager as on a first launch, lets it talk to the category API on the
 * FeedTestServer, and checks what it keeps in subscribed, in its category map and in the category
 * prefs. The test registers its answer before calling freshStart, because the request goes out as
 * soon as the manager is created. freshStart clears the singleton by reflection, wipes the saved
 * list and forgets the last recorded query, so each test sees only its own request.
 * parseCategories is also called directly to check which server items survive.
 */
package com.ss.android.article.base.feature.category.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.article.base.utils.prefs.PrefsStore;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The category list: at its start CategoryManager reads the saved list (the built-in one the first
 * time), sends its subscriptions to the category API on 127.0.0.1 and takes the server's list and its
 * default subscriptions, saved for the next start; an error answer keeps the built-in list; the
 * server's items are kept only when their type is one the feed shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {
    /**
     * The category API path that the server's answers and recorded queries are keyed by.
     */
    private static final String PATH = "/category/get_light/1/";

    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** A new start of the manager: no instance yet, nothing saved. */
    private static CategoryManager freshStart() throws Exception {
        // The singleton field is set to null by reflection, so getInstance builds a new manager
        // instead of returning one left by an earlier test.
        Field instance = CategoryManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PrefsStore.getEditor("category").clear().commit();
        FeedTestServer.queries.remove(PATH);
        Context app = RuntimeEnvironment.getApplication();
        return CategoryManager.getInstance(app);
    }

    @Test
    public void theServersListIsTakenAndSavedForTheNextStart() throws Exception {
        FeedTestServer.answers.put(PATH, "{\"message\":\"success\",\"data\":{\"version\":\"7\",\"data\":["
                + "{\"category\":\"news_tech\",\"name\":\"Tech\",\"type\":4,\"default_add\":true},"
                + "{\"category\":\"news_game\",\"name\":\"Games\",\"type\":1}]}}");
        CategoryManager manager = freshStart();

        // Loading is asynchronous, so the test polls until the server's default_add category
        // appears in subscribed.
        assertTrue(FeedTestServer.await(() -> manager.subscribed.containsKey("news_tech")));
        // Subscribed holds "__all__" first, then news_tech, the only item with default_add;
        // news_game is known to the manager but not subscribed.
        assertEquals(Arrays.asList("__all__", "news_tech"), new ArrayList<>(manager.subscribed.keySet()));
        assertEquals("Games", manager.getCategory("news_game").name);
        // the built-in subscriptions were sent, without "all"
        Uri query = FeedTestServer.queries.get(PATH);
        JSONArray sent = new JSONArray(query.getQueryParameter("categories"));
        // The built-in subscriptions, which include news_hot, are sent as a JSON array in the
        // categories parameter, with __all__ left out.
        assertTrue(sent.toString(), sent.toString().contains("news_hot"));
        assertFalse(sent.toString(), sent.toString().contains("__all__"));

        // read back as the next start reads it
        assertTrue(FeedTestServer.await(() -> PrefsStore.getString2("category", "subscribe_list", "").contains("news_tech")));
        CategoryManager.CategorySnapshot saved = manager.loadLocalData();
        assertEquals("7", saved.version);
        assertEquals(Arrays.asList("news_tech", "news_game"), new ArrayList<>(saved.categories.keySet()));
        assertEquals(Arrays.asList("__all__", "news_tech"), saved.subscribed);
    }

    @Test
    public void anErrorAnswerKeepsTheBuiltInList() throws Exception {
        FeedTestServer.answers.put(PATH, "{\"message\":\"error\"}");
        CategoryManager manager = freshStart();

        assertTrue(FeedTestServer.await(() -> FeedTestServer.queries.containsKey(PATH)));
        // Nothing observable marks the end of error handling, so the test waits a fixed 300 ms
        // after the query arrives and drains the main looper before checking that nothing was
        // replaced.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.subscribed.containsKey("__all__"));
        assertTrue(manager.subscribed.containsKey("news_hot"));
        assertTrue(manager.subscribed.containsKey("news_sports"));
        // All nine built-in subscriptions, including __all__, are kept, and the version sent is 0
        // because nothing had been saved.
        assertEquals(9, manager.subscribed.size());
        assertEquals("0", FeedTestServer.queries.get(PATH).getQueryParameter("version"));
    }

    @Test
    public void onlyTheTypesTheFeedShowsAreKept() throws Exception {
        Map<String, CategoryItem> result = new LinkedHashMap<>();
        result.put("old", new CategoryItem("old", "Old"));
        CategoryManager.parseCategories(result, new JSONArray("["
                + "{\"category\":\"a\",\"name\":\"A\",\"type\":1},"
                + "{\"category\":\"b\",\"name\":\"B\",\"type\":2},"
                + "{\"category\":\"c\",\"name\":\"C\",\"type\":5},"
                + "{\"category\":\"d\",\"name\":\"D\",\"type\":5,\"web_url\":\"http://127.0.0.1/d\"},"
                + "{\"category\":\"a\",\"name\":\"A again\",\"type\":3},"
                + "{\"category\":\"e\",\"name\":\"\",\"type\":3},"
                + "{\"category\":\"f\",\"name\":\"F\",\"type\":6,\"tip_new\":0}]"), true);
        // Traced: "old" is gone, so a non-empty list with true replaces the map. a (type 1) is
        // kept; b (type 2) and c (type 5 without web_url) are dropped; d (type 5 with web_url) is
        // kept; the second a is ignored, so its first name stays; e, with an empty name, is
        // dropped; f (type 6) is kept.
        assertEquals(Arrays.asList("a", "d", "f"), new ArrayList<>(result.keySet()));
        assertEquals("A", result.get("a").name);
        // tipNew is true when tip_new is absent and false when tip_new is 0.
        assertTrue(result.get("a").tipNew);
        assertFalse(result.get("f").tipNew);
        assertNotNull(result.get("d").webUrl);

        // an empty list from the server keeps what was there
        CategoryManager.parseCategories(result, new JSONArray(), true);
        assertEquals(3, result.size());
    }
}
