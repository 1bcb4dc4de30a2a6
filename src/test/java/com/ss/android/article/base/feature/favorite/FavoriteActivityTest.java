package com.ss.android.article.base.feature.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.subscribe.activity.SubscribeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The favorites screen opened on its intent: its first page asks the favorites API on 127.0.0.1
 * and lists the saved articles, newest saved first; the next page lists the older ones; an empty
 * one repeats none of them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private static final String PATH = "/2/data/v46/favorites/";

    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void theFavoritesScreenListsTheSavedArticles() throws Exception {
        FeedTestServer.answers.put(PATH, "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + "{\"group_id\":301,\"item_id\":301,\"title\":\"Saved later\",\"behot_time\":900,\"user_repin\":1,\"user_repin_time\":5000},"
                + "{\"group_id\":302,\"item_id\":302,\"title\":\"Saved first\",\"behot_time\":800,\"user_repin\":1,\"user_repin_time\":4000}]}");

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(0, activity.pager.getCurrentItem());
        Fragment page = activity.pagerAdapter.getCurrentFragment();
        assertTrue(String.valueOf(page), page instanceof FavoriteArticleFragment);
        FavoriteArticleFragment favorites = (FavoriteArticleFragment) page;

        assertTrue(FeedTestServer.await(() -> favorites.mData.size() == 2));
        assertEquals("desc", FeedTestServer.queries.get(PATH).getQueryParameter("order"));
        assertEquals("Saved later", favorites.mData.get(0).article.title);
        assertTrue(favorites.mData.get(0).article.userRepin);
        assertEquals("Saved first", favorites.mData.get(1).article.title);
        // the rows drawn on screen show the titles
        favorites.mListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        favorites.mListView.layout(0, 0, 720, 1280);
        List<String> texts = texts(favorites.mListView, new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Saved later"));
        assertTrue(texts.toString(), texts.contains("Saved first"));
    }

    @Test
    public void anEmptyNextPageRepeatsNoSavedArticle() throws Exception {
        FeedTestServer.responders.put(PATH, uri -> uri.getQueryParameter("max_repin_time") != null
                ? "{\"message\":\"success\",\"has_more\":false,\"data\":[]}"
                : "{\"message\":\"success\",\"has_more\":true,\"data\":["
                + "{\"group_id\":311,\"item_id\":311,\"title\":\"The harbour at dawn\",\"behot_time\":900,\"user_repin\":1,\"user_repin_time\":5000},"
                + "{\"group_id\":312,\"item_id\":312,\"title\":\"A comet\",\"behot_time\":800,\"user_repin\":1,\"user_repin_time\":4000}]}");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        FavoriteArticleFragment favorites = (FavoriteArticleFragment) activity.pagerAdapter.getCurrentFragment();

        // the first page's last row shown asks the next page, before the oldest saved: it is empty
        assertTrue(FeedTestServer.await(() -> FeedTestServer.requestsTo(PATH).size() > 1 && !favorites.mIsLoading));
        assertEquals(2, favorites.mData.size());
    }

    @Test
    public void theNextPageListsWhatWasSavedASecondBeforeTheFirstPagesLast() throws Exception {
        // the server pages strictly before max_repin_time
        FeedTestServer.responders.put(PATH, uri -> uri.getQueryParameter("max_repin_time") == null
                ? "{\"message\":\"success\",\"has_more\":true,\"data\":["
                + "{\"group_id\":321,\"item_id\":321,\"title\":\"A comet\",\"behot_time\":900,\"user_repin\":1,\"user_repin_time\":5000},"
                + "{\"group_id\":322,\"item_id\":322,\"title\":\"A ferry\",\"behot_time\":800,\"user_repin\":1,\"user_repin_time\":4000}]}"
                : "{\"message\":\"success\",\"has_more\":false,\"data\":[" + (Long.parseLong(uri.getQueryParameter("max_repin_time")) > 3999
                ? "{\"group_id\":323,\"item_id\":323,\"title\":\"The harbour at dawn\",\"behot_time\":700,\"user_repin\":1,\"user_repin_time\":3999}" : "") + "]}");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        FavoriteArticleFragment favorites = (FavoriteArticleFragment) activity.pagerAdapter.getCurrentFragment();
        // the server's answer is in the query before the screen takes its local answer (one object)
        while (FeedTestServer.requestsTo(PATH).isEmpty()) {
            Thread.sleep(10);
        }
        Thread.sleep(300);

        assertTrue(FeedTestServer.await(() -> FeedTestServer.requestsTo(PATH).size() > 1 && !favorites.mIsLoading));
        assertEquals(3, favorites.mData.size());
        assertEquals("The harbour at dawn", favorites.mData.get(2).article.title);
    }

    @Test
    public void aPageOfACategoryHasNoPlaceAmongTheTabs() throws Exception {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // the tabs hold no category list: a category's page is told to go, as any other page
        assertEquals(PagerAdapter.POSITION_NONE, activity.pagerAdapter.getItemPosition(new SubscribeFragment()));
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
