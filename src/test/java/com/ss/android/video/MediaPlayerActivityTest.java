package com.ss.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.common.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The player screen of a page's video (MediaHelper.startActivity -> MediaPlayerActivity): it asks
 * the video's sources of the server on 127.0.0.1, follows the chosen source's page to the video's
 * address and plays it; sources it cannot play, pages that fail and a missing address close it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    private HttpServer server;
    private String host;
    /** path -> status and body ("302 /x" redirects to /x) */
    private final Map<String, String[]> answers = new ConcurrentHashMap<>();
    private final List<Uri> requests = new CopyOnWriteArrayList<>();
    private final List<String> referers = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            requests.add(uri);
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            if (referer != null) {
                referers.add(referer);
            }
            String[] answer = answers.getOrDefault(uri.getPath(), new String[]{"404", ""});
            int status = Integer.parseInt(answer[0]);
            if (status == 302) {
                exchange.getResponseHeaders().add("Location", answer[1]);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            byte[] out = answer[1].getBytes("UTF-8");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        UrlUtils.setApiHost(host);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent MediaHelper starts for a play URL. */
    private static Intent playerIntent(String playUrl, String json, String referer) {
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
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private boolean asked(String path) {
        for (Uri uri : requests) {
            if (uri.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theVideosSourceIsFollowedToItsAddressAndPlayed() throws Exception {
        answers.put("/video/info", new String[]{"200", "{\"message\":\"success\",\"video_id\":77,\"data\":["
                + "{\"url\":\"" + "http://127.0.0.1:" + server.getAddress().getPort() + "/flash\",\"format\":\"flv\"},"
                + "{\"url\":\"" + "http://127.0.0.1:" + server.getAddress().getPort() + "/page/v\",\"format\":\"mp4\",\"site\":\"s\"}]}"});
        answers.put("/page/v", new String[]{"302", "movie.mp4"});
        answers.put("/page/movie.mp4", new String[]{"200", "x"});
        String address = host + "/page/movie.mp4";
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
        assertEquals(View.GONE, activity.findViewById(R.id.player_progress).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageUrlIsReadWithItsRefererAndPlayedWhereItLeads() throws Exception {
        answers.put("/watch", new String[]{"302", host + "/files/clip.mp4"});
        answers.put("/files/clip.mp4", new String[]{"200", "x"});
        String address = host + "/files/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(1000, 0));

        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
                playerIntent(host + "/watch", null, "http://127.0.0.1/article")).setup().get();
        await(() -> activity.prepared);

        assertEquals(DataSource.toDataSource(address), shadowOf(activity.mediaPlayer).getDataSource());
        assertEquals("http://127.0.0.1/article", referers.get(0));
        assertEquals(2, referers.size());
    }

    @Test
    public void withoutAPlayableSourceTheScreenReportsItAndCloses() throws Exception {
        // only a source it cannot play
        answers.put("/video/info", new String[]{"200", "{\"message\":\"success\",\"video_id\":78,\"data\":["
                + "{\"url\":\"" + host + "/flash\",\"format\":\"flv\"}]}"});
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class,
                playerIntent(host + "/video/info", "1", null)).setup().get();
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
        MediaHelper.startActivity(app, "", "1", null, null, null);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // (an activity finished in onCreate goes no further)
        Intent intent = new Intent(app, MediaPlayerActivity.class);
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.media_data_error), latestToast());
    }
}
