/*
 * Drives a link of the app's own scheme through SchemeRouteActivity.openUrl and then through
 * AdsAppActivity, and checks the intent the router starts in three cases: a home link, a detail
 * link with only a group id, and a detail link without one. The route helper is the shared path:
 * it asserts each hop and returns the router's started intent. The detail test then launches that
 * intent as a real NewDetailActivity, whose article content the FeedTestServer rule serves.
 */
package com.ss.android.article.base.feature.app.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.detail2.article.NewArticleDetailFragment;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.detail.R;
import com.ss.android.newmedia.widget.SchemeRouteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's scheme router: a link of the app's own scheme opened in the app goes to AdsAppActivity,
 * which opens the screen its host and path name (home/news: the main page on the whole feed; detail:
 * the article page with its content, also when the link gives no flags or item id); a detail link
 * without a group id falls back to the app's launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAppActivityTest {
    /**
     * Keeps the local feed server up for each test; the detail test registers its responder before
     * routing, so the answer is ready when the opened page asks for content.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * Two hops: openUrl must accept the link and start AdsAppActivity with the link unchanged as
     * its data; that intent then builds the router, and whatever the router starts next is
     * returned, so a test sees only the final screen's intent.
     */
    private static Intent route(String link) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SchemeRouteActivity.openUrl(page, link, null));
        Intent toRouter = shadowOf(page).getNextStartedActivity();
        assertEquals(AdsAppActivity.class.getName(), toRouter.getComponent().getClassName());
        assertEquals(link, toRouter.getDataString());
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, toRouter).setup().get();
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void aHomeLinkOpensTheMainPageOnTheWholeFeed() {
        Intent main = route("sslocal://home/news");
        assertEquals(AppData.getInstance().getMainIntent().getComponent(), main.getComponent());
        // For home/news the main intent carries category "__all__" and stay_tt 1; the default of
        // -1 in getIntExtra makes a missing extra fail the check rather than pass as 0.
        assertEquals("__all__", main.getStringExtra("open_category_name"));
        assertEquals(1, main.getIntExtra("stay_tt", -1));
    }

    @Test
    public void aDetailLinkWithoutFlagsOpensTheArticlePage() throws Exception {
        // no item id: the router asks the group's content with item id -1
        FeedTestServer.responders.put("/article/full/lite/14/1/601/-1/0/0/", query ->
                "{\"message\":\"success\",\"data\":{\"group_id\":601,\"item_id\":601,\"content\":\"<p>Hall</p>\"}}");
        Intent detail = route("sslocal://detail?groupid=601");
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        NewDetailActivity page = Robolectric.buildActivity(NewDetailActivity.class, detail).setup().get();
        assertFalse(page.getDetailParams().isSpecialLayout());
        NewArticleDetailFragment article = (NewArticleDetailFragment) page.getSupportFragmentManager().findFragmentById(R.id.frame);
        WebView web = (WebView) article.getView().findViewById(R.id.detail_web_view);
        // The content comes back from the server asynchronously, so the test polls until the web
        // view has loaded data before reading it.
        assertTrue(FeedTestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertEquals("<p>Hall</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aDetailLinkWithoutAGroupOpensTheAppsLaunch() {
        // With item_id but no groupid the router opens no detail and starts the launch intent,
        // which is recognised here only by its ACTION_MAIN action.
        Intent launch = route("sslocal://detail?item_id=5");
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }
}
