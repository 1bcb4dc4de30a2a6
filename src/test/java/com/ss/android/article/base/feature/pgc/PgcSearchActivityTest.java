/*
 * Checks PgcSearchActivity and its subclass CategorySearchActivity through one helper, search().
 * The helper starts the test server, builds the screen, and either types a query and presses
 * search or relies on the intent's keyword. It then checks the host and path of the URL the web
 * view last loaded and returns that URL for the caller's parameter checks. The server is started
 * on each call and stopped once after the class.
 */
package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.category.activity.CategorySearchActivity;
import com.ss.android.article.base.feature.search.SearchActivityTest;
import com.ss.android.article.base.feature.subscribe.activity.PgcSearchFragment;
import com.ss.android.feed.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account search and the category search: a query typed and searched loads the results page
 * of the search API (on the API host, 127.0.0.1) for accounts ("media") or channels
 * ("search_channel"); a keyword the intent hands on is searched at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PgcSearchActivityTest {

    /**
     * One stop after all tests, matching the per-call start in search().
     */
    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    /**
     * With typed non-null the query is typed and searched; with typed null the intent's keyword
     * must trigger the search. The intent may be null, as in the typed cases.
     */
    private static Uri search(Class<? extends PgcSearchActivity> screen, Intent intent, String typed) throws Exception {
        FeedTestServer.start();
        PgcSearchActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idles so the fragment is attached, and any search the intent asks for has run, before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Both screens hold their fragment under the tag "pgc_search_fragment".
        PgcSearchFragment fragment = (PgcSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("pgc_search_fragment");
        if (typed != null) {
            fragment.mSearchInput.setText(typed);
            activity.findViewById(R.id.btn_search).performClick();
            // Lets the click's search load its page before the web view is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView web = SearchActivityTest.findWebView(activity.getWindow().getDecorView());
        assertNotNull(web);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Only the host is compared with that of ApiUrls.SearchUrl, so the check holds wherever
        // that constant points.
        assertEquals(Uri.parse(ApiUrls.SearchUrl).getHost(), url.getHost());
        assertEquals("/api/2/wap/search/", url.getPath());
        return url;
    }

    @Test
    public void aTypedQuerySearchesAccountsOrChannels() throws Exception {
        // The same query path serves both screens; they differ in the "from" value each one sends.
        Uri url = search(PgcSearchActivity.class, null, "robots");
        assertEquals("media", url.getQueryParameter("from"));
        assertEquals("robots", url.getQueryParameter("keyword"));

        url = search(CategorySearchActivity.class, null, "cars");
        assertEquals("search_channel", url.getQueryParameter("from"));
        assertEquals("cars", url.getQueryParameter("keyword"));
    }

    @Test
    public void aKeywordOfTheIntentIsSearchedAtOnce() throws Exception {
        // The keyword and the source come with the intent, so search() is called with no typed
        // text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgcSearchActivity.class)
                .putExtra("keyword", "gardens").putExtra("from", "media");
        Uri url = search(PgcSearchActivity.class, intent, null);
        assertEquals("gardens", url.getQueryParameter("keyword"));
    }
}
