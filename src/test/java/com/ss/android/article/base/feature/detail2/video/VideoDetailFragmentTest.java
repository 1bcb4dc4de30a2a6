package com.ss.android.article.base.feature.detail2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.view.NewVideoDetailActivity;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.detail.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A video opened on its intent (NewVideoDetailActivity): the screen asks the video's detail of the
 * server on 127.0.0.1 and shows the video page, whose player asks the video's address and whose list
 * shows the video's comments; on a mobile network the page asks before it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailFragmentTest {
    private HttpServer server;
    private final List<Uri> requests = new CopyOnWriteArrayList<>();

    private static final String DETAIL = "{\"message\":\"success\",\"data\":{\"group_id\":3003,\"item_id\":3003,"
            + "\"title\":\"Surf at noon\",\"group_flags\":4096,\"content\":\"<p>video</p>\",\"video_id\":\"v3003\","
            + "\"video_detail_info\":{\"video_id\":\"v3003\",\"detail_video_large_image\":{\"url\":\"http://127.0.0.1/c.jpg\",\"width\":640,\"height\":360}}}}";
    private static final String COMMENTS = "{\"message\":\"success\",\"total_number\":1,\"has_more\":false,\"data\":["
            + "{\"cell_type\":1,\"comment\":{\"id\":81,\"text\":\"Great wave\",\"user_name\":\"Cy\"}}]}";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            requests.add(uri);
            String body = uri.getPath().startsWith("/article/v1/tab_comments/") ? COMMENTS
                    : uri.getPath().startsWith("/article/full/") ? DETAIL : "{}";
            byte[] out = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        UrlUtils.setApiHost(host);
        AccountManager2.setHosts(host, host);
    }

    @After
    public void stopServer() {
        server.stop(0);
        AccountManager2.setHosts(null, null);
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the app opens a video article with (it picks the video screen by the article's flags). */
    private static Intent videoIntent() {
        com.ss.android.article.base.feature.model.Article video =
                new com.ss.android.article.base.feature.model.Article(3003L, 3003L, 0);
        video.groupFlags2 = 4096;
        NewDetailActivity.openArticle(RuntimeEnvironment.getApplication(), video, 0L, "video");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<Uri> asked(String path) {
        List<Uri> found = new ArrayList<>();
        for (Uri uri : requests) {
            if (uri.getPath().equals(path)) {
                found.add(uri);
            }
        }
        return found;
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aVideoOpensInThePlayerOfItsPageWithItsComments() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class, videoIntent()).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof VideoDetailFragment);
        VideoDetailFragment page = (VideoDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        await(() -> page.detailViews.commentAdapter.getCount() == 1 && !asked("/video/play/").isEmpty());

        assertEquals("/article/full/lite/14/1/3003/3003/0/0/", requests.get(0).getPath());
        assertEquals("Surf at noon", page.article.title);
        // the page's player asks the address of the article's video
        assertEquals("v3003", asked("/video/play/").get(0).getQueryParameter("video_id"));
        ViewGroup player = (ViewGroup) page.getView().findViewById(R.id.video_detail_player);
        assertEquals(1, player.getChildCount());
        assertEquals(View.GONE, activity.titleBar.getVisibility());
        // the comments under it
        assertEquals("3003", asked("/article/v1/tab_comments/").get(0).getQueryParameter("group_id"));
        View row = page.detailViews.commentAdapter.getView(0, null, page.detailViews.listView);
        assertEquals("Great wave", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void onAMobileNetworkThePageAsksBeforePlaying() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class, videoIntent()).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertEquals(activity.getString(R.string.video_mobile_play_dlg_content),
                shadowOf(ask).getMessage().toString());
        assertTrue(asked("/video/play/").isEmpty());
        // allowed: the video plays
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !asked("/video/play/").isEmpty());
        assertEquals("v3003", asked("/video/play/").get(0).getQueryParameter("video_id"));
    }
}
