package com.ss.android.article.base.feature.feed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.FeedSignUtils;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.feed.list.PreloadManager;
import com.ss.android.article.lite.activity.MainActivity;
import com.ss.android.article.lite.activity.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A category's page of the feed: opened on its category and made the pager's primary page, it loads
 * the category from the feed API on 127.0.0.1 (a plain feed query, not a wenda one), its list shows
 * the articles' titles and comment counts, and the next page (older than its last article) goes after them; a failed
 * first load (the splash's preload) shows its error in the bar over the main page's list; an app ad of
 * the feed (cell type 10) shows on the main page with its download button; a row's X opens its dislike
 * reasons, whose OK removes the row and sends the dislike; on the main page, a refresh with more than five
 * newer rows shows the last-read row under them, and a tap on it refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleRecentFragmentTest {
    private static final String FEED = "/api/news/feed/v46/";

    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private static JSONObject cell(long groupId, String title, long behotTime) throws Exception {
        JSONObject article = new JSONObject().put("cell_type", 0).put("group_id", groupId).put("item_id", groupId)
                .put("title", title).put("behot_time", behotTime).put("cursor", behotTime).put("comment_count", 24)
                .put("filter_words", new JSONArray().put(new JSONObject().put("id", "1:12").put("name", "Seen it")));
        return new JSONObject().put("content", article.toString());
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

    /** The category's page on the activity, the feed API answering its first and next page. */
    private static ArticleRecentFragment open(FragmentActivity activity, String category) throws Exception {
        FeedSignUtils.init();
        // the first page, then the page before the last article's time (the list's load-more), then nothing
        String first = "{\"message\":\"success\",\"has_more\":true,\"data\":["
                + cell(401L, "Rockets fly", 7000L) + "," + cell(402L, "Rivers rise", 6000L) + "]}";
        String older = "{\"message\":\"success\",\"has_more\":true,\"data\":["
                + cell(403L, "Roads open", 5000L) + "," + cell(404L, "Rain ends", 4000L) + "]}";
        FeedTestServer.responders.put(FEED, query -> query.getQueryParameter("max_behot_time") == null ? first
                : "6000".equals(query.getQueryParameter("max_behot_time")) ? older
                : "{\"message\":\"success\",\"has_more\":false,\"data\":[]}");
        return show(activity, category);
    }

    private static ArticleRecentFragment show(FragmentActivity activity, String category) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        ArticleRecentFragment fragment = new ArticleRecentFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        // the category pager makes the page shown its primary page
        fragment.onSetAsPrimaryPage(2);
        return fragment;
    }

    @Test
    public void theCategoryPageListsTheArticlesOfItsCategory() throws Exception {
        ArticleRecentFragment fragment = open(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "news_science");
        assertTrue(FeedTestServer.await(() -> fragment.getData() != null && fragment.getData().size() >= 2));
        assertEquals("news_science", FeedTestServer.queries.get(FEED).getQueryParameter("category"));
        assertEquals("Rockets fly", fragment.getData().get(0).article.title);

        assertNotNull(fragment.mListView);
        fragment.mListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        fragment.mListView.layout(0, 0, 720, 2560);
        List<String> shown = texts(fragment.mListView, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Rockets fly"));
        assertTrue(shown.toString(), shown.contains("Rivers rise"));
        assertTrue(shown.toString(), shown.contains("24 comments"));

        // the next page is asked from the last article's time and goes after it
        assertTrue(FeedTestServer.await(() -> fragment.getData().size() == 4));
        assertEquals("Rivers rise", fragment.getData().get(1).article.title);
        assertEquals("Roads open", fragment.getData().get(2).article.title);
        assertEquals("Rain ends", fragment.getData().get(3).article.title);
    }

    @Test
    public void aVideoWithItsVideoStyleShowsAsAVideoCard() throws Exception {
        JSONObject video = new JSONObject().put("cell_type", 0).put("group_id", 3001L).put("item_id", 3001L)
                .put("title", "Surfing the noon waves").put("behot_time", 7000L).put("cursor", 7000L)
                .put("comment_count", 1).put("group_flags", 0x1001).put("has_video", true).put("video_style", 9)
                .put("video_duration", 120).put("video_detail_info", new JSONObject().put("video_watch_count", 340))
                .put("large_image_list", new JSONArray().put(new JSONObject()
                        .put("url", FeedTestServer.host() + "/image/surf.jpg").put("width", 640).put("height", 360)));
        FeedTestServer.answers.put(FEED, "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"content\":"
                + JSONObject.quote(video.toString()) + "}]}");
        FeedSignUtils.init();
        ArticleRecentFragment fragment = show(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "video");
        assertTrue(FeedTestServer.await(() -> fragment.getData() != null && fragment.getData().size() == 1));
        fragment.mListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        fragment.mListView.layout(0, 0, 720, 2560);
        // the video card: its plays and comments over the cover, and its duration
        List<String> shown = texts(fragment.mListView, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("340 plays  1 comments") && shown.contains("02:00"));
    }

    @Test
    public void aLoadMoreAskedDuringTheFirstRefreshGoesWhenItEnds() throws Exception {
        // not shown: the list is never laid out, so never scrolled to its end; the empty page's
        // resume asks a load-more, which waits on the presenter while the first refresh runs
        ArticleRecentFragment fragment = open(Robolectric.buildActivity(FragmentActivity.class)
                .create().start().resume().get(), "news_space");
        assertTrue(FeedTestServer.await(() -> fragment.getData() != null && fragment.getData().size() == 4));
        assertEquals("Roads open", fragment.getData().get(2).article.title);
    }

    @Test
    public void aLoginWhileTheListIsShownLoadsTheCategoryAgain() throws Exception {
        ArticleRecentFragment fragment = open(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "news_science");
        assertTrue(FeedTestServer.await(() -> fragment.getData() != null && fragment.getData().size() == 4 && !fragment.isLoading()));
        AccountManager2.getInstance().isLogin = true;
        AccountManager2.getInstance().userId = 5L;
        try {
            // the user signed in elsewhere; the page is shown again: its list is emptied and loaded anew
            fragment.onSetAsPrimaryPage(2);
            assertTrue(FeedTestServer.await(() -> fragment.getData().size() == 4 && !fragment.isLoading()));
            assertEquals("Rockets fly", fragment.getData().get(0).article.title);
        } finally {
            AccountManager2.getInstance().isLogin = false;
            AccountManager2.getInstance().userId = 0L;
        }
    }

    @Test
    public void aPageResumedAfterAPauseLoadsItsRowsDetailsAgain() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ArticleRecentFragment fragment = open(screen.get(), "news_science");
        assertTrue(FeedTestServer.await(() -> fragment.getData() != null && fragment.getData().size() == 4
                && FeedTestServer.requestsTo("/article/content/lite/14/1/404/404/0/").size() > 0));
        int loaded = FeedTestServer.requestsTo("/article/content/lite/14/1/401/401/0/").size();
        // the user leaves the feed and comes back; the rows shown again get their details loaded
        screen.pause().resume();
        fragment.mAdapter.notifyDataSetChanged();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.requestsTo("/article/content/lite/14/1/401/401/0/").size() > loaded));
    }

    @Test
    public void aRowsDislikeRemovesItAndSendsTheDislike() throws Exception {
        AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
        FeedTestServer.answers.put("/2/data/item_action/", "{\"message\":\"success\"}");
        try {
            ArticleRecentFragment fragment = open(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "news_science");
            assertTrue(FeedTestServer.await(() -> fragment.getData() != null && fragment.getData().size() >= 2));
            fragment.mListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            fragment.mListView.layout(0, 0, 720, 2560);

            // the first row's X: its dislike reasons, then OK
            fragment.mListView.findViewById(R.id.info_pop_icon).performClick();
            DislikeDialog dialog = (DislikeDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.title_ok_btn).performClick();

            assertTrue(FeedTestServer.await(() -> FeedTestServer.request("/2/data/item_action/") != null
                    && !fragment.getData().get(0).article.title.equals("Rockets fly")));
            JSONObject action = new JSONObject(FeedTestServer.body(FeedTestServer.request("/2/data/item_action/")))
                    .getJSONArray("actions").getJSONObject(0);
            assertEquals("dislike", action.getString("action"));
            assertEquals(401L, action.getLong("id"));
            for (int i = 0; i < fragment.getData().size(); i++) {
                assertFalse(fragment.getData().get(i).article.title.equals("Rockets fly"));
            }
        } finally {
            AccountManager2.setHosts(null, null);
        }
    }

    @Test
    public void anAppAdOfTheFeedShowsOnTheMainPageWithItsDownloadButton() throws Exception {
        JSONObject ad = new JSONObject().put("cell_type", 10).put("id", 4001L).put("type", "app").put("display_type", 2)
                .put("title", "Weather at a glance").put("source", "Weather Now").put("app_name", "Weather Now")
                .put("package", "com.example.weather").put("download_url", FeedTestServer.host() + "/apk/weather.apk")
                .put("button_text", "Get it").put("behot_time", 6500L).put("cursor", 6500L);
        FeedTestServer.answers.put(FEED, "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + cell(401L, "Rockets fly", 7000L) + ",{\"content\":" + JSONObject.quote(ad.toString()) + "}]}");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity page = startMainPage(app);
        // the ad's row after the article's: its title, its app and its download button's text
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(page.getWindow().getDecorView()).contains("Get it")));
        List<String> shown = FeedTestServer.texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.indexOf("Weather at a glance") > shown.indexOf("Rockets fly")
                && shown.contains("Rockets fly"));
        assertTrue(shown.toString(), shown.contains("Weather Now"));
    }

    @Test
    public void aFailedFirstLoadShowsItsErrorOnTheMainPage() throws Exception {
        FeedTestServer.responders.put(FEED, query -> "{\"message\":\"error\"}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // the splash's preload of the whole feed fails before the main page is there
        assertTrue(FeedTestServer.await(() -> FeedTestServer.request(FEED) != null
                && !PreloadManager.getInstance().pendingTargets.get("__all__").loading.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity page = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String error = app.getString(R.string.ss_error_server_error);
        assertTrue(FeedTestServer.texts(page.getWindow().getDecorView()).contains(error));
        // the bar over the list goes after its 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(FeedTestServer.texts(page.getWindow().getDecorView()).contains(error));
    }

    @Test
    public void theMainPagesLastReadRowShowsUnderTheNewerRowsAndATapRefreshes() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String empty = "{\"message\":\"success\",\"has_more\":false,\"data\":[]}";
        String first = "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + cell(401L, "Rockets fly", now - 600) + "," + cell(402L, "Rivers rise", now - 700) + "]}";
        String one = "{\"message\":\"success\",\"has_more\":false,\"data\":[" + cell(411L, "Roads open", now - 300) + "]}";
        StringBuilder six = new StringBuilder("{\"message\":\"success\",\"has_more\":false,\"has_more_to_refresh\":true,\"data\":[");
        for (int i = 1; i <= 6; i++) {
            six.append(i > 1 ? "," : "").append(cell(420L + i, "Newer " + i, now - i));
        }
        six.append("]}");
        // the splash's list; the page's refresh at its start: one newer row (the read point saved); the
        // refresh button's: six newer rows; then nothing newer
        FeedTestServer.responders.put(FEED, query -> query.getQueryParameter("max_behot_time") != null ? empty
                : query.getQueryParameter("min_behot_time") == null ? first
                : String.valueOf(now - 600).equals(query.getQueryParameter("min_behot_time")) ? one
                : String.valueOf(now - 300).equals(query.getQueryParameter("min_behot_time")) ? six.toString() : empty);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity page = startMainPage(app);
        assertTrue(FeedTestServer.await(() -> page.getCurrentFragment() != null
                && ((ArticleRecentFragment) page.getCurrentFragment()).getData().size() == 3));
        ArticleRecentFragment feed = (ArticleRecentFragment) page.getCurrentFragment();
        // the button refreshes a page that does not load (its load of more rows, which its list asks, done)
        assertTrue(FeedTestServer.await(() -> !feed.isLoading() && FeedTestServer.requestsTo(FEED).stream()
                .anyMatch(request -> request.contains("max_behot_time="))));
        page.findViewById(com.ss.android.feed.R.id.main_refresh).performClick();

        // the row under the six newer rows and the top of the list before (the saved read point)
        assertTrue(FeedTestServer.await(() -> feed.getData().size() == 10));
        assertEquals("Roads open", feed.getData().get(6).article.title);
        assertEquals(-1, feed.getData().get(7).cellType);
        feed.mListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        feed.mListView.layout(0, 0, 720, 5000);
        View row = feed.mListView.getChildAt(7 + feed.mListView.getHeaderViewsCount() - feed.mListView.getFirstVisiblePosition());
        assertTrue(texts(row, new ArrayList<>()).contains(app.getString(R.string.feed_last_read_refresh)));
        // a tap refreshes: newer than the list's top
        row.performClick();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.requestsTo(FEED).stream().anyMatch(request ->
                request.contains("tt_from=last_read") && request.contains("min_behot_time=" + (now - 1)))));
    }

    /** The launcher's splash, its preload of the whole feed done, then the main page it starts. */
    private static MainActivity startMainPage(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.request(FEED) != null
                && !PreloadManager.getInstance().pendingTargets.get("__all__").loading.get()));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

}
