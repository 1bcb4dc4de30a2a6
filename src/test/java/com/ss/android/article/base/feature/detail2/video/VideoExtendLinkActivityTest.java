/*
 * Drives the extended link screen under Robolectric: each test builds the activity on an intent
 * that carries a link extra (or a null one), then checks its views and the load the shadow web
 * view recorded. The open helper runs the whole create-to-resume setup, so every check sees the
 * screen as shown. The timing test calls the screen's own web clients by hand and moves the main
 * looper's clock forward to reach the delayed loading view.
 */
package com.ss.android.article.base.feature.detail2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A video's extended link page: opened on its link, it shows the link's title and loads its page;
 * the loading view shows when the page takes over 350 ms and goes at 95% progress; the close button
 * ends it; without a link it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExtendLinkActivityTest {

    /**
     * Puts the link under the extra key the screen reads; a null link still gives an intent, which
     * is the case the closing test uses.
     */
    private static VideoExtendLinkActivity open(ArticleInfo.VideoExtendLink link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoExtendLinkActivity.class)
                .putExtra("arg_video_extend_link", link);
        return Robolectric.buildActivity(VideoExtendLinkActivity.class, intent).setup().get();
    }

    @Test
    public void theLinksPageShowsWithItsTitleUntilClosed() {
        ArticleInfo.VideoExtendLink link = new ArticleInfo.VideoExtendLink();
        link.url = "http://127.0.0.1/wap/extend/3/";
        link.wapTitle = "Behind the scenes";
        VideoExtendLinkActivity activity = open(link);
        assertEquals("Behind the scenes", ((TextView) activity.findViewById(R.id.video_detail_web_extend_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.video_detail_web_extend_webview);
        assertEquals(link.url, shadowOf(web).getLastLoadedUrl());

        // The shadow keeps the clients the screen installed, so calling onPageStarted here runs
        // the screen's own code just as a real page start would.
        shadowOf(web).getWebViewClient().onPageStarted(web, link.url, null);
        // Idling the paused main looper for exactly 350 ms runs only what was posted with that
        // delay or less, so the loading view must be due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // A progress of 95 is the level at which the loading view is expected to go.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 95);
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        activity.findViewById(R.id.video_detail_web_extend_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutALinkThePageCloses() {
        // With no link the screen finishes during setup.
        assertTrue(open(null).isFinishing());
    }
}
