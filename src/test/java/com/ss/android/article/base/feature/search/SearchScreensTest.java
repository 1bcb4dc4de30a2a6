/*
 * Checks the route an sslocal search link takes, and the discover screen. The link goes from a
 * plain activity through SchemeRouteActivity.openUrl to AdsAppActivity, which starts
 * SearchActivityAlias. Each hop's intent is taken from the previous activity's started intents and
 * used to build the next one. Each test starts the test server, and it is stopped once after the
 * class.
 */
package com.ss.android.article.base.feature.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.newmedia.widget.SchemeRouteActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search link opened as the task's first screen goes to the search alias, which shows the
 * link's keyword and, finished, starts the app's launch; the discover page loads the discover page
 * of the API host (127.0.0.1) in its browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    /**
     * One stop after all tests, matching the start inside each test.
     */
    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    @Test
    public void aSearchLinkOpensTheAliasWhichLeadsBackToTheApp() throws Exception {
        FeedTestServer.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // openUrl returns true for this link and starts the router activity, whose intent is read
        // next.
        assertTrue(SchemeRouteActivity.openUrl(page, "sslocal://search?keyword=robots&from=content", null));
        Intent toRouter = shadowOf(page).getNextStartedActivity();
        // The intent the page started is built into a real AdsAppActivity, which in turn starts
        // the alias.
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, toRouter).setup().get();
        Intent toSearch = shadowOf(router).getNextStartedActivity();
        assertEquals(SearchActivityAlias.class.getName(), toSearch.getComponent().getClassName());

        SearchActivityAlias alias = Robolectric.buildActivity(SearchActivityAlias.class, toSearch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment fragment = (SearchFragment) alias.getSupportFragmentManager().findFragmentByTag("search_fragment");
        assertEquals("robots", fragment.mSearchInput.getText().toString());
        // Finishing the alias starts the app's main launch intent.
        alias.finish();
        Intent launch = shadowOf(alias).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        // The getter's default is true, so a missing quick_launch extra fails this check too.
        assertEquals(false, launch.getBooleanExtra("quick_launch", true));
    }

    @Test
    public void theDiscoverPageLoadsInItsBrowser() throws Exception {
        FeedTestServer.start();
        BaseDiscoverActivity activity = Robolectric.buildActivity(BaseDiscoverActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen holds a DiscoverFragment under the tag "find_fragment".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("find_fragment") instanceof DiscoverFragment);
        WebView web = SearchActivityTest.findWebView(activity.getWindow().getDecorView());
        assertNotNull(web);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Only the host is compared with that of ApiUrls.DiscoverPageUrl.
        assertEquals(Uri.parse(ApiUrls.DiscoverPageUrl).getHost(), url.getHost());
        assertEquals("/discover/wap/discover_page/", url.getPath());
    }
}
