/*
 * Opens a video article the way the app does, through NewDetailActivity.openArticle, and runs the
 * resulting NewVideoDetailActivity against FeedTestServer. The server is started for each test
 * with answers for the detail, comment, play and information paths, and AccountManager2's hosts
 * are pointed at its port. setNetwork picks Wi-Fi or mobile before the activity is built, so the
 * page sees the chosen network from its start. The first test follows the player, the title and
 * digg row in the list header, the comments and a posted comment; the second checks that a mobile
 * network holds back the play request until the dialog is accepted.
 */
package com.ss.android.article.base.feature.detail2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.view.NewVideoDetailActivity;
import com.ss.android.detail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


/**
 * A video opened on its intent (NewVideoDetailActivity): the screen asks the video's detail of the
 * server on 127.0.0.1 and shows the video page, whose player asks the video's address and whose list
 * shows the video's title and digg row (its information asked) and the video's comments (a comment it
 * posts on top); on a mobile network the page asks before it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailFragmentTest {
    private static final String PLAY_PATH = "/video/play/";
    private static final String INFO_PATH = "/2/article/information/v14/";
    /**
     * The detail of video 3003, carrying video_id v3003, which the play request must send, and a
     * large cover image.
     */
    private static final String DETAIL = "{\"message\":\"success\",\"data\":{\"group_id\":3003,\"item_id\":3003,"
            + "\"title\":\"Surf at noon\",\"group_flags\":4096,\"content\":\"<p>video</p>\",\"video_id\":\"v3003\","
            + "\"video_detail_info\":{\"video_id\":\"v3003\",\"detail_video_large_image\":{\"url\":\"http://127.0.0.1/c.jpg\",\"width\":640,\"height\":360}}}}";
    private static final String COMMENTS = "{\"message\":\"success\",\"total_number\":1,\"has_more\":false,\"data\":["
            + "{\"cell_type\":1,\"comment\":{\"id\":81,\"text\":\"Great wave\",\"user_name\":\"Cy\"}}]}";

    @Before
    public void startServer() throws Exception {
        FeedTestServer.start();
        // Recorded queries are cleared so that a PLAY_PATH entry can only come from this test; the
        // mobile test relies on that entry being absent until the dialog is accepted.
        FeedTestServer.queries.clear();
        FeedTestServer.answers.put("/article/full/lite/14/1/3003/3003/0/0/", DETAIL);
        FeedTestServer.answers.put("/article/v1/tab_comments/", COMMENTS);
        // The play answer is an empty object; the tests look only at the request's video_id, not
        // at playback.
        FeedTestServer.answers.put(PLAY_PATH, "{}");
        // user_digg 1 in this answer is what later shows as the selected digg animation view.
        FeedTestServer.answers.put(INFO_PATH, "{\"message\":\"success\",\"data\":{\"group_id\":3003,\"digg_count\":7,\"user_digg\":1}}");
        String host = "http://127.0.0.1:" + Uri.parse(ApiUrls.CategoryLightUrl).getPort();
        AccountManager2.setHosts(host, host);
    }

    @After
    public void stopServer() {
        FeedTestServer.stop();
        AccountManager2.setHosts(null, null);
    }

    /** The intent the app opens a video article with (it picks the video screen by the article's flags). */
    private static Intent videoIntent() {
        com.ss.android.article.base.feature.model.Article video =
                new com.ss.android.article.base.feature.model.Article(3003L, 3003L, 0);
        // With groupFlags2 set to 4096, openArticle is expected to start NewVideoDetailActivity;
        // the started intent is taken from the application's shadow rather than built by hand.
        video.groupFlags2 = 4096;
        NewDetailActivity.openArticle(RuntimeEnvironment.getApplication(), video, 0L, "video");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type replaces the active one in the shadow
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aVideoOpensInThePlayerOfItsPageWithItsComments() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class, videoIntent()).setup().get();
        assertTrue(FeedTestServer.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof VideoDetailFragment));
        VideoDetailFragment page = (VideoDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The comment page and the play request both arrive asynchronously, so the test waits for
        // both before checking anything.
        assertTrue(FeedTestServer.await(() -> page.detailViews.commentAdapter.getCount() == 1 && FeedTestServer.queries.containsKey(PLAY_PATH)));

        assertEquals("Surf at noon", page.article.title);
        // the page's player asks the address of the article's video
        assertEquals("v3003", FeedTestServer.queries.get(PLAY_PATH).getQueryParameter("video_id"));
        ViewGroup player = (ViewGroup) page.getView().findViewById(R.id.video_detail_player);
        // The player container holds exactly one child view, and the activity's title bar is
        // hidden.
        assertEquals(1, player.getChildCount());
        assertEquals(View.GONE, activity.titleBar.getVisibility());
        // the list's header: the video's title, and its digg row as the page's information gives it
        assertTrue(FeedTestServer.await(() -> page.detailViews.adSection.diggLayout.animationView.isSelected()));
        assertEquals("3003", FeedTestServer.queries.get(INFO_PATH).getQueryParameter("group_id"));
        assertEquals("Surf at noon", page.detailViews.adSection.titleView.getText().toString());
        // the comments under it
        assertEquals("3003", FeedTestServer.queries.get("/article/v1/tab_comments/").getQueryParameter("group_id"));
        // The row is built straight from the adapter with a null convert view, instead of laying
        // out the list.
        View row = page.detailViews.commentAdapter.getView(0, null, page.detailViews.listView);
        assertEquals("Great wave", ((TextView) row.findViewById(R.id.content)).getText().toString());

        // the tool bar's comment box posts one more, listed on top
        FeedTestServer.answers.put("/2/data/post_message/", "{\"message\":\"success\",\"data\":{\"id\":82,\"text\":\"Nice ride\",\"user_name\":\"Di\"}}");
        // Posting requires a logged-in account; finally restores the flag for later tests.
        AccountManager2.getInstance().isLogin = true;
        try {
            activity.findViewById(R.id.write_comment_layout).performClick();
            android.app.Dialog box = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) box.findViewById(com.ss.android.article.base.R.id.ss_share_text)).setText("Nice ride");
            box.findViewById(com.ss.android.article.base.R.id.publish_btn).performClick();
            // The comment returned by the post_message answer becomes the adapter's first row,
            // making two rows.
            assertTrue(FeedTestServer.await(() -> page.detailViews.commentAdapter.getCount() == 2));
            row = page.detailViews.commentAdapter.getView(0, null, page.detailViews.listView);
            assertEquals("Nice ride", ((TextView) row.findViewById(R.id.content)).getText().toString());
        } finally {
            AccountManager2.getInstance().isLogin = false;
        }
    }

    @Test
    public void onAMobileNetworkThePageAsksBeforePlaying() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        NewDetailActivity activity = Robolectric.buildActivity(NewVideoDetailActivity.class, videoIntent()).setup().get();
        // On a mobile network the page shows an alert instead of requesting the play address.
        assertTrue(FeedTestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertEquals(activity.getString(R.string.video_mobile_play_dlg_content),
                shadowOf(ask).getMessage().toString());
        // There is no play query yet, because the page waits for the user's choice.
        assertFalse(FeedTestServer.queries.containsKey(PLAY_PATH));
        // allowed: the video plays
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(FeedTestServer.await(() -> FeedTestServer.queries.containsKey(PLAY_PATH)));
        assertEquals("v3003", FeedTestServer.queries.get(PLAY_PATH).getQueryParameter("video_id"));
    }
}
