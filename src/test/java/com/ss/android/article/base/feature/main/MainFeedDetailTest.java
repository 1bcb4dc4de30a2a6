package com.ss.android.article.base.feature.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.detail2.article.NewArticleDetailFragment;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.view.NewVideoDetailActivity;
import com.ss.android.article.base.feature.feed.activity.ArticleListFragment;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.lite.activity.MainActivity;
import com.ss.android.article.lite.activity.SplashActivity;
import com.ss.android.detail.R;
import com.ss.android.video.VideoPlayerLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The feed's articles as the main page shows them: a native article's content is asked once, however
 * often its row is shown again, and its page opens from the feed with that content (no new request),
 * on the address the content gave; a web article's page is preloaded; the refresh button waits while
 * the page loads; a video card's play icon plays it over the card's cover (the card itself opens the video page),
 * until the Camera tab takes the feed away; a video played in its card and then opened hands the video page its position;
 * back leaves a card's full screen, then the feed, then hints and leaves the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFeedDetailTest {
    private static final String CONTENT = "/article/content/lite/14/1/701/701/0/";

    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private ActivityController<MainActivity> main;

    /** The feed this test loaded is not the next test's: its page goes, and the list it kept with it. */
    @After
    public void closeTheFeed() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static String cell(JSONObject article) throws Exception {
        return new JSONObject().put("content", article.put("cell_type", 0).put("behot_time", 9000L).put("cursor", 9000L).toString()).toString();
    }

    private static void layOut(ListView list) {
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** The feed: a video card (video_style 9, its cover 640x360) for each id, titled "Wave <id>". */
    private static void videoFeed(long... ids) throws Exception {
        StringBuilder feed = new StringBuilder("{\"message\":\"success\",\"has_more\":false,\"data\":[");
        for (long id : ids) {
            feed.append(id == ids[0] ? "" : ",").append(cell(new JSONObject().put("group_id", id).put("item_id", id).put("title", "Wave " + id)
                    .put("group_flags", 0x1001).put("has_video", true).put("video_style", 9).put("video_id", "v" + id)
                    .put("large_image_list", new JSONArray().put(new JSONObject().put("url", FeedTestServer.host() + "/image/surf.jpg")
                            .put("width", 640).put("height", 360)))));
        }
        FeedTestServer.answers.put("/api/news/feed/v46/", feed + "]}");
    }

    /** v3001's play info: one 360p file, two minutes long; its first frame shows (a phone's player says so; the shadow player is told). */
    private static void playsOneFile() throws Exception {
        String file = FeedTestServer.host() + "/video/file/v3001.mp4";
        FeedTestServer.answers.put("/video/play/", new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("video_id", "v3001").put("video_list", new JSONObject().put("video_1", new JSONObject()
                        .put("main_url", file).put("definition", "360p")))).toString());
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(120000, 0);
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), info);
    }

    private static void onWifi() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The player's surface comes up (on a phone the window makes it). */
    private static void surfaceUp(IVideoController player) {
        SurfaceView surface = ((VideoPlayerLayout) player.getMediaViewLayout()).videoSurface;
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** A finger's tap at the view's centre, through the page's window. */
    private static void touch(MainActivity page, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The feed's list once it holds that many rows, laid out. */
    private static ListView cards(MainActivity page, int count) throws Exception {
        assertTrue(FeedTestServer.await(() -> ((ArticleRecentFragment) page.getCurrentFragment()).getData().size() == count));
        ListView list = ((ArticleListFragment) page.getCurrentFragment()).mListView;
        layOut(list);
        return list;
    }

    private MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return main.get();
    }

    @Test
    public void aTabTwoAwayLoadsItsCategoryWithTheRefreshButton() throws Exception {
        FeedTestServer.answers.put("/api/news/feed/v46/", "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + cell(new JSONObject().put("group_id", 703L).put("item_id", 703L).put("title", "Tides turn")) + "]}");
        MainActivity page = openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String far = page.categoryList.get(2).category;
        ((ViewGroup) page.categoryStrip.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.requestsTo("/api/news/feed/v46/").stream()
                .anyMatch(request -> request.contains("category=" + far))));
        assertTrue(FeedTestServer.await(() -> ((ArticleRecentFragment) page.getCurrentFragment()).getData().size() == 1));
        assertEquals(View.VISIBLE, page.findViewById(com.ss.android.feed.R.id.main_refresh).getVisibility());
    }

    @Test
    public void aFeedArticlesContentIsAskedOnceAndOpensItsPage() throws Exception {
        String feed = "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + cell(new JSONObject().put("group_id", 701L).put("item_id", 701L).put("title", "Tides turn")) + ","
                + cell(new JSONObject().put("group_id", 702L).put("item_id", 702L).put("title", "Winds rise")
                .put("article_type", 1).put("preload_web", 1).put("article_url", FeedTestServer.host() + "/page/702")) + "]}";
        CountDownLatch answer = new CountDownLatch(1);
        FeedTestServer.responders.put("/api/news/feed/v46/", query -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return query.getQueryParameter("max_behot_time") == null ? feed : "{\"message\":\"success\",\"has_more\":false,\"data\":[]}";
        });
        FeedTestServer.answers.put(CONTENT, "{\"message\":\"success\",\"data\":{\"group_id\":701,\"item_id\":701,"
                + "\"article_url\":\"http://127.0.0.1/a/701\",\"content\":\"<p>High water</p>\"}}");
        FeedTestServer.answers.put("/page/702", "<p>Winds</p>");
        MainActivity page = openMain();

        // the feed refreshed (a click on its tab): its page may show what an earlier start stored;
        // the refresh button waits while the page loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ViewGroup) page.categoryStrip.getChildAt(0)).getChildAt(0).performClick();
        View refresh = page.findViewById(com.ss.android.feed.R.id.main_refresh);
        assertTrue(FeedTestServer.await(() -> !FeedTestServer.requestsTo("/api/news/feed/v46/").isEmpty() && !refresh.isEnabled()));
        answer.countDown();
        ListView list = ((ArticleListFragment) page.getCurrentFragment()).mListView;
        assertTrue(FeedTestServer.await(() -> !FeedTestServer.requestsTo(CONTENT).isEmpty()));
        // the web article's page is preloaded
        assertTrue(FeedTestServer.await(() -> !FeedTestServer.requestsTo("/page/702").isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 3; i++) {
            layOut(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, FeedTestServer.requestsTo(CONTENT).size());
        // the button is back once the page has loaded (a load of more rows the layout asked included)
        assertTrue(FeedTestServer.await(refresh::isEnabled));

        // the article's row opens its page with the content the feed holds
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = FeedTestServer.texts(list.getChildAt(i)).contains("Tides turn") ? list.getChildAt(i) : null;
        }
        row.performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, open).setup().get();
        WebView web = (WebView) ((NewArticleDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame))
                .getView().findViewById(R.id.detail_web_view);
        assertTrue(FeedTestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertEquals("<p>High water</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("http://127.0.0.1/a/701", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, FeedTestServer.requestsTo(CONTENT).size());
    }

    @Test
    public void aVideoCardsPlayIconPlaysItInTheCardUntilTheCameraTab() throws Exception {
        videoFeed(3001L);
        MainActivity page = openMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = cards(page, 1);
        View card = null;
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            card = FeedTestServer.texts(list.getChildAt(i)).contains("Wave 3001") ? list.getChildAt(i) : null;
        }
        card.performClick();
        assertEquals(NewVideoDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // its play icon: on the phone's mobile network the player asks first
        card.findViewById(R.id.cover_play_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.queries.containsKey("/video/play/")));
        assertEquals("v3001", FeedTestServer.queries.get("/video/play/").getQueryParameter("video_id"));
        assertEquals(3001L, ((Article) page.getVideoController().getBindedTag()).groupId);
        assertNull(shadowOf(page).getNextStartedActivity());
        View player = ((ViewGroup) page.findViewById(com.ss.android.feed.R.id.video_frame)).getChildAt(0);
        View cover = card.findViewById(R.id.large_image);
        int[] at = new int[2], coverAt = new int[2];
        player.getLocationInWindow(at);
        cover.getLocationInWindow(coverAt);
        assertTrue(player.isShown());
        assertArrayEquals(coverAt, at);
        assertEquals(cover.getHeight(), player.getHeight());

        page.findViewById(com.ss.android.feed.R.id.main_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(page.getVideoController().getBindedTag());
        assertFalse(player.isShown());
    }

    @Test
    public void aVideoPlayedInItsCardAndThenOpenedHandsItsPositionToTheVideoPage() throws Exception {
        videoFeed(3001L);
        playsOneFile();
        onWifi();
        MainActivity page = openMain();
        ListView list = cards(page, 1);
        View card = list.getChildAt(list.getHeaderViewsCount());

        // on Wi-Fi it plays in its card (the player's surface comes up), then the card opens the video page
        card.findViewById(R.id.cover_play_icon).performClick();
        IVideoController player = page.getVideoController();
        assertTrue(FeedTestServer.await(() -> {
            surfaceUp(player);
            return player.getCurrentPlayPosition() > 0;
        }));
        long played = player.getCurrentPlayPosition();
        card.performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(NewVideoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(played, open.getLongExtra("video_play_position", 0L));
    }

    @Test
    public void aClarityPickedInFullScreenPlaysAndTheNextVideoStartsAtIt() throws Exception {
        videoFeed(3001L, 3002L);
        FeedTestServer.responders.put("/video/play/", query -> {
            String file = FeedTestServer.host() + "/video/file/" + query.getQueryParameter("video_id") + "_%s.mp4";
            return String.format("{\"message\":\"success\",\"data\":{\"video_list\":{\"video_1\":{\"definition\":\"360p\","
                    + "\"main_url\":\"%s\"},\"video_2\":{\"definition\":\"720p\",\"main_url\":\"%s\"}}}}",
                    String.format(file, "360p"), String.format(file, "720p"));
        });
        java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        Application app = RuntimeEnvironment.getApplication();
        onWifi();
        // the phone turns its screen with its sensor
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 1);
        MainActivity page = openMain();
        // the server's setting that shows the clarity panel in full screen
        AppData.getInstance().getAbSettings().tryUpdateAppSetting(new JSONObject().put("video_multi_resolution_enabled", 1));
        ListView list = cards(page, 2);
        IVideoController player = page.getVideoController();
        java.util.function.Function<String, Boolean> plays = file -> {
            surfaceUp(player);
            return !players.isEmpty() && DataSource.toDataSource(FeedTestServer.host() + "/video/file/" + file)
                    .equals(players.get(players.size() - 1).getDataSource());
        };

        // the first card plays at the fast clarity; turned to landscape (full screen), its panel lists the two
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.cover_play_icon).performClick();
        assertTrue(FeedTestServer.await(() -> plays.apply("v3001_360p.mp4") && player.isVideoPlaying()));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.8f, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isFullScreen());
        View screen = page.getWindow().getDecorView();
        // a tap on the video shows its controls; the clarity button slides the panel in
        View button = screen.findViewById(R.id.video_action_control_area_right);
        ViewGroup panel = (ViewGroup) screen.findViewById(R.id.video_area_right);
        touch(page, screen);
        assertTrue(button.isShown() && button.getWidth() > 0);
        assertTrue(panel.getTranslationX() > 0);
        // a touch at the button's centre reaches it, the bottom bar gone while full screen
        touch(page, button);
        assertTrue(panel.isShown());
        assertEquals(0f, panel.getTranslationX(), 0f);
        assertEquals(2, panel.getChildCount());
        // a pick plays that one; back from full screen, the next card's video starts at it
        panel.getChildAt(0).performClick();
        assertTrue(FeedTestServer.await(() -> plays.apply("v3001_720p.mp4")));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.floatBottomBar.isShown());
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.cover_play_icon).performClick();
        assertTrue(FeedTestServer.await(() -> plays.apply("v3002_720p.mp4")));
        AppData.getInstance().getAbSettings().tryUpdateAppSetting(new JSONObject().put("video_multi_resolution_enabled", 0));
    }

    @Test
    public void backLeavesTheCardsFullScreenThenTheFeedThenHintsAndLeavesTheMainPage() throws Exception {
        videoFeed(3001L);
        playsOneFile();
        onWifi();
        MainActivity page = openMain();
        ListView list = cards(page, 1);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.cover_play_icon).performClick();
        IVideoController player = page.getVideoController();
        assertTrue(FeedTestServer.await(() -> {
            surfaceUp(player);
            return player.isVideoPlaying();
        }));

        // the phone turns: the card plays full screen; back leaves full screen, the card plays on in the list
        // at its list styling again
        android.widget.TextView playTime = page.findViewById(R.id.video_time_play);
        float listAlpha = playTime.getAlpha();
        int listBarHeight = page.findViewById(R.id.video_bottom_layout).getLayoutParams().height;
        Settings.System.putInt(page.getContentResolver(), "accelerometer_rotation", 1);
        ((VideoPlayerLayout) player.getMediaViewLayout()).onOrientationChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isFullScreen());
        // a tap shows the controls; a touch at the seek bar's middle seeks half way
        touch(page, page.getWindow().getDecorView());
        touch(page, page.findViewById(R.id.video_seekbar));
        assertTrue(FeedTestServer.await(() -> player.getCurrentPlayPosition() >= 60000));
        page.onBackPressed();
        assertFalse(player.isFullScreen());
        assertTrue(player.isVideoPlaying());
        assertEquals(listAlpha, playTime.getAlpha(), 0f);
        assertEquals(listBarHeight, page.findViewById(R.id.video_bottom_layout).getLayoutParams().height);

        // back over the feed: the camera comes back, the player released
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.feedOpened);
        assertEquals(0f, page.scrollTopLayout.getTranslationY(), 0f);
        assertNull(player.getBindedTag());

        // then a hint; a second back within two seconds leaves, the settings saved
        page.onBackPressed();
        assertEquals(page.getString(com.ss.android.newmedia.R.string.back_pressed_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        page.getSharedPreferences("app_setting", 0).edit().clear().commit();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertFalse(page.getSharedPreferences("app_setting", 0).getAll().isEmpty());
    }
}
