/*
 * Starts MediaPlayerActivity from the intent MediaHelper.startActivity really builds, against a
 * local HTTP server whose paths the tests fill with handlers. Each handler records the Referer
 * header and answers with a body or a 302 redirect. With "1" as the json argument the play URL is
 * read as a video-info API, whose sources are tried in turn, skipping flv. With null it is read as
 * a page URL that is followed through redirects. ShadowMediaPlayer only prepares data sources
 * registered with addMediaInfo, so each test registers the final address it expects. The tests
 * poll with FeedTestServer.await until the activity reports prepared or finishing.
 */
package com.ss.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.video.MediaHelper;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The player screen of a page's video (MediaHelper.startActivity -> MediaPlayerActivity): it asks
 * the video's sources of the server on 127.0.0.1, follows the chosen source's page to the video's
 * address and plays it; sources it cannot play, pages that fail and a missing address close it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * Handlers run on the server's threads while the test reads on its own, hence a copy-on-write
     * list.
     */
    private final List<String> referers = new CopyOnWriteArrayList<>();
    private String host;

    @Before
    public void startServer() throws Exception {
        host = FeedTestServer.host();
    }

    /** Answers the path with the status and the body (302 redirects to the body), keeping the referer sent. */
    private void answer(String path, int status, String body) {
        FeedTestServer.handlers.put(path, exchange -> {
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            if (referer != null) {
                referers.add(referer);
            }
            // A 302 sends the body string as Location and no content; other statuses send the body
            // as UTF-8.
            byte[] out = status == 302 ? new byte[0] : body.getBytes("UTF-8");
            if (status == 302) {
                exchange.getResponseHeaders().add("Location", body);
            }
            // An empty body is announced with -1 rather than 0, so a redirect goes out with
            // headers only.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    private static void await(BooleanSupplier done) throws Exception {
        FeedTestServer.await(done);
    }

    /** The intent MediaHelper starts for a play URL. */
    private static Intent playerIntent(String playUrl, String json, String referer) {
        // group_id 5005 is passed as an extra to show the helper accepts an extras bundle; the
        // intent is taken from the application's shadow, so it is exactly the one the app would
        // start.
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putLong("group_id", 5005L);
        MediaHelper.startActivity(app, playUrl, json, referer, null, extras);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The text of the last toast (the app's toasts show an icon over a text). */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        ViewGroup layout = (ViewGroup) toast.getView();
        // The text is taken from the last child of the toast's layout, which these toasts place
        // after their icon; a toast without that layout would fail the cast.
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static boolean asked(String path) {
        return FeedTestServer.request(path) != null;
    }

    @Test
    public void theVideosSourceIsFollowedToItsAddressAndPlayed() throws Exception {
        // The flv source comes first so that playing the mp4 proves the flv one was skipped rather
        // than just failing.
        answer("/video/info", 200, "{\"message\":\"success\",\"video_id\":77,\"data\":["
                + "{\"url\":\"" + host + "/flash\",\"format\":\"flv\"},"
                + "{\"url\":\"" + host + "/page/v\",\"format\":\"mp4\",\"site\":\"s\"}]}");
        // A relative Location "movie.mp4" resolves against /page/v to /page/movie.mp4, the address
        // registered below.
        answer("/page/v", 302, "movie.mp4");
        answer("/page/movie.mp4", 200, "x");
        String address = host + "/page/movie.mp4";
        // MediaInfo(60000, 0) is a 60 s clip with no preparation delay, so prepared is set as soon
        // as the source is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(60000, 0));

        Intent intent = playerIntent(host + "/video/info", "1", null);
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        await(() -> activity.prepared);

        assertTrue(asked("/video/info"));
        assertFalse("an flv source is not played", asked("/flash"));
        assertEquals(77L, activity.videoId);
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        assertEquals(DataSource.toDataSource(address), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Once playing, the loading progress view must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.player_progress).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageUrlIsReadWithItsRefererAndPlayedWhereItLeads() throws Exception {
        // An absolute Location; the page URL is read with the article as referer.
        answer("/watch", 302, host + "/files/clip.mp4");
        answer("/files/clip.mp4", 200, "x");
        String address = host + "/files/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(1000, 0));

        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
                playerIntent(host + "/watch", null, "http://127.0.0.1/article")).setup().get();
        await(() -> activity.prepared);

        assertEquals(DataSource.toDataSource(address), shadowOf(activity.mediaPlayer).getDataSource());
        // Two referers mean both the page request and the followed redirect carried a Referer
        // header; only the first one's value is checked.
        assertEquals("http://127.0.0.1/article", referers.get(0));
        assertEquals(2, referers.size());
    }

    @Test
    public void aRedirectToAPathOfTheSameHostIsFollowed() throws Exception {
        // A Location that is only a path must resolve against the page's host, giving host +
        // "/files/clip.mp4".
        answer("/page/watch", 302, "/files/clip.mp4");
        answer("/files/clip.mp4", 200, "x");
        String address = host + "/files/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(1000, 0));

        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
                playerIntent(host + "/page/watch", null, null)).setup().get();
        // Waiting on either outcome lets a failure end the wait at once instead of timing out; the
        // next line then tells which one happened.
        await(() -> activity.prepared || activity.isFinishing());

        assertFalse(activity.isFinishing());
        assertEquals(DataSource.toDataSource(address), shadowOf(activity.mediaPlayer).getDataSource());
    }

    @Test
    public void withoutAPlayableSourceTheScreenReportsItAndCloses() throws Exception {
        // only a source it cannot play
        answer("/video/info", 200, "{\"message\":\"success\",\"video_id\":78,\"data\":["
                + "{\"url\":\"" + host + "/flash\",\"format\":\"flv\"}]}");
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
                playerIntent(host + "/video/info", "1", null)).setup().get();
        // Both conditions are awaited because the feedback report to /feedback/1/article_video/
        // may reach the server after the activity has finished.
        await(() -> activity.isFinishing() && asked("/feedback/1/article_video/"));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.media_data_error), latestToast());
        assertTrue(asked("/feedback/1/article_video/"));

        // a page that fails: the screen closes
        MediaPlayerActivity second = Robolectric.buildActivity(MediaPlayerActivity.class,
                playerIntent(host + "/gone", null, null)).setup().get();
        await(second::isFinishing);
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutAnAddressNothingIsOpened() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty play URL makes startActivity start nothing at all.
        MediaHelper.startActivity(app, "", "1", null, null, null);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // (an activity finished in onCreate goes no further)
        Intent intent = new Intent(app, MediaPlayerActivity.class);
        // An intent without a play URL makes onCreate finish the activity and show the data-error
        // toast, so only create() is run.
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.media_data_error), latestToast());
    }
}
