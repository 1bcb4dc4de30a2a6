package com.ss.android.article.base.feature.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.pgc.PgcActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search screen opened on its intent with a keyword: the keyword is in the search box and the
 * results page of the search API (on the API host, 127.0.0.1) for that keyword and source is loaded
 * in its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    @Test
    public void aKeywordOpensItsResultsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("keyword", "robots")
                .putExtra("from", "content");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search_fragment");
        assertNotNull(fragment);
        assertEquals("robots", fragment.mSearchInput.getText().toString());
        WebView web = PgcActivityTest.findWebView(activity.getWindow().getDecorView());
        assertNotNull(web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertNotNull(loaded);
        Uri url = Uri.parse(loaded);
        assertEquals(Uri.parse(ApiUrls.SearchUrl).getHost(), url.getHost());
        assertEquals("/api/2/wap/search/", url.getPath());
        assertEquals("robots", url.getQueryParameter("keyword"));
        assertEquals("content", url.getQueryParameter("from"));
        assertTrue(loaded, loaded.contains("search_sug=1"));
    }
}
