package com.ss.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.R;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/**
 * The inline player of the detail page: given a video id it asks the video API (a server on
 * 127.0.0.1) where the video plays from, plays that URL, and reports its play and its end in the
 * app's event log.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** A page of the app (the player reports a play's end on the app's pages). */
    public static class Page extends BaseActivity {
    }

    private static final String PLAY = "/video/play/";
    private static final String LOG = "/service/2/app_log/";

    @Before
    public void startServer() throws Exception {
        FeedTestServer.answers.put(LOG, "{\"magic_tag\":\"ss_app_log\",\"message\":\"success\"}");
        AppLog.setLogHost(FeedTestServer.host());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the request threads and the player's thread work, the main looper taking their answers. */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        assertTrue(FeedTestServer.await(done));
    }

    private JSONObject event(String tag) throws Exception {
        // the latest first: the batch also holds what earlier tests logged
        List<JSONObject> events = FeedTestServer.events();
        for (int i = events.size() - 1; i >= 0; i--) {
            JSONObject event = events.get(i);
            if (tag.equals(event.optString("tag")) || tag.equals(event.optString("label"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void aVideoPlaysFromTheUrlTheVideoApiGivesAndItsPlayAndEndAreReported() throws Exception {
        String videoUrl = FeedTestServer.host() + "/media/v100.mp4";
        FeedTestServer.answers.put(PLAY, new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("video_id", "v100")
                .put("video_list", new JSONObject().put("video_1", new JSONObject()
                        .put("main_url", videoUrl).put("definition", "360p")
                        .put("vwidth", 640).put("vheight", 360)))).toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(4000, 100));

        Activity activity = Robolectric.buildActivity(Page.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AppLog appLog = AppLog.getInstance(activity.getApplicationContext());
        VideoController controller = new VideoController(activity, container, false);
        Article article = new Article(11L, 12L, 0);
        assertTrue(controller.play(null, "video", "A clip", 0L, article, "v100", 0, 640, 360, null, 0L,
                "click_video", false, null, null, null));

        await(() -> FeedTestServer.queries.containsKey(PLAY));
        Uri request = FeedTestServer.queries.get(PLAY);
        assertEquals("v100", request.getQueryParameter("video_id"));
        assertEquals("12", request.getQueryParameter("item_id"));
        assertEquals("1", request.getQueryParameter("play_type"));

        // the surface of the player's view comes up: the player starts on the URL the API gave
        VideoPlayerLayout layout = (VideoPlayerLayout) controller.getMediaViewLayout();
        await(() -> {
            for (SurfaceHolder.Callback callback : shadowOf(layout.videoSurface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(layout.videoSurface.getHolder());
            }
            return controller.isVideoPlaying();
        });
        idle(1000);
        assertTrue(controller.isVideoPlaying());

        // it plays to its end
        await(() -> {
            idle(500);
            return controller.isVideoPlaybackCompleted();
        });
        assertFalse(controller.isVideoPlaying());

        appLog.flush();
        // the play and its end, in the app's event log: the article's, on the detail page
        JSONObject play = event("video_play");
        assertNotNull(play);
        assertEquals(11L, play.getJSONObject("extra").getLong("group_id"));
        assertEquals("detail", play.getJSONObject("extra").getString("position"));
        JSONObject over = event("video_over");
        assertNotNull(over);
        assertEquals(12L, over.getJSONObject("extra").getLong("item_id"));
        assertEquals("detail", over.getJSONObject("extra").getString("position"));
        assertEquals(11L, event("detail_play").getLong("value"));
        assertEquals(11L, event("detail_over").getLong("value"));
    }

    /** The text of the last toast (the app's toasts show an icon above their text). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || !(toast.getView() instanceof android.view.ViewGroup)) {
            return "";
        }
        android.view.ViewGroup view = (android.view.ViewGroup) toast.getView();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof android.widget.TextView) {
                return ((android.widget.TextView) view.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void whenTheVideoApiGivesNoUrlThePlayerOffersARetryAndSaysWhy() throws Exception {
        Activity activity = Robolectric.buildActivity(Page.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Article article = new Article(21L, 22L, 0);

        // the API fails twice (no data): "api fail", code -980
        FeedTestServer.answers.put(PLAY, "{\"message\":\"error\"}");
        VideoController controller = new VideoController(activity, container, false);
        assertTrue(controller.play(null, "video", "A clip", 0L, article, "v200", 0, 640, 360, null, 0L,
                "click_video", false, null, null, null));
        await(() -> toastText().endsWith("-980"));
        assertEquals(2, FeedTestServer.requestsTo(PLAY).size());
        View retry = container.findViewById(R.id.video_loading_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertFalse(controller.isVideoPlaying());

        // the API answers, but names no URL to play: "empty response", code -979
        FeedTestServer.answers.put(PLAY, new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("video_id", "v201").put("video_list", new JSONObject())).toString());
        VideoController second = new VideoController(activity, container, false);
        assertTrue(second.play(null, "video", "A clip", 0L, article, "v201", 0, 640, 360, null, 0L,
                "click_video", false, null, null, null));
        await(() -> toastText().endsWith("-979"));
        assertEquals(4, FeedTestServer.requestsTo(PLAY).size());
        assertFalse(second.isVideoPlaying());
    }

    @Test
    public void aFeedVideoEndingInFullScreenShowsTheNextArticleOnItsEndCover() throws Exception {
        Activity activity = Robolectric.buildActivity(Page.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        VideoPlayerLayout layout = (VideoPlayerLayout) new VideoController(activity, container, true).getMediaViewLayout();
        layout.showMediaPlayer(container);
        layout.fullScreen = true;
        Article next = new Article(31L, 32L, 0);
        next.title = "The next clip";

        layout.showEndCover(null, next);
        View cover = container.findViewById(R.id.video_autoplay_end_cover_fullscreen);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("The next clip", ((TextView) cover.findViewById(R.id.video_title)).getText().toString());
    }
}
