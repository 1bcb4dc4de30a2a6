package com.ss.android.article.base.feature.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.app.config.ApiUrls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search screen opened on its intent with a keyword: the keyword is in the search box and the
 * results page of the search API (on the API host, 127.0.0.1) for that keyword and source is loaded
 * in its web view. A typed prefix the server has no suggestion for empties the box's list, which is told.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
        WebView web = findWebView(activity.getWindow().getDecorView());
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

    @Test
    public void aPrefixWithNoSuggestionsTellsTheListItsRowsAreGone() throws Exception {
        FeedTestServer.responders.put("/2/article/search_sug/", uri -> "ro".equals(uri.getQueryParameter("keyword"))
                ? "{\"message\":\"success\",\"data\":[\"robots\"]}" : "{\"message\":\"success\",\"data\":[]}");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("search_fragment");
        ListAdapter adapter = fragment.mSearchInput.getAdapter();
        int[] notices = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notices[0]++;
            }

            @Override
            public void onInvalidated() {
                notices[0]++;
            }
        });

        fragment.mSearchInput.setText("ro");
        assertTrue(FeedTestServer.await(() -> adapter.getCount() == 1));
        int shown = notices[0];
        // a prefix the server has no suggestion for empties the rows: the list bound to them hears of it
        fragment.mSearchInput.setText("rz");
        assertTrue(FeedTestServer.await(() -> adapter.getCount() == 0));
        assertTrue(notices[0] > shown);
    }
}
