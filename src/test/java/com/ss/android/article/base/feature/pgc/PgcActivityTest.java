package com.ss.android.article.base.feature.pgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account's (pgc) page opened on its intent: the web view loads the account's own page on the
 * API host and the title becomes the account's name, taken from the entry profile API on
 * 127.0.0.1; without an account id the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PgcActivityTest {
    private static final String PROFILE = "/entry/profile/v1/";

    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /** The web view under the view. */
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
    public void anAccountsPageShowsItsPageAndName() throws Exception {
        FeedTestServer.answers.put(PROFILE, "{\"message\":\"success\",\"data\":{\"name\":\"Daily Tech\","
                + "\"description\":\"Gadgets\",\"subscribe_count\":12}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PgcActivity.class)
                .putExtra("mediaid", 6001L)
                .putExtra("enter_from", "click_headline");
        PgcActivity activity = Robolectric.buildActivity(PgcActivity.class, intent).setup().get();

        assertTrue(FeedTestServer.await(() -> "Daily Tech".equals(String.valueOf(activity.mTitleView.getText()))));
        assertEquals("6001", FeedTestServer.queries.get(PROFILE).getQueryParameter("id"));
        WebView web = findWebView(activity.getWindow().getDecorView());
        assertNotNull(web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertNotNull(loaded);
        Uri url = Uri.parse(loaded);
        assertEquals("/pgc/m6001/", url.getPath());
        assertEquals("true", url.getQueryParameter("client_dialog_show"));
    }

    @Test
    public void withoutAnAccountThePageCloses() throws Exception {
        PgcActivity activity = Robolectric.buildActivity(PgcActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PgcActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
