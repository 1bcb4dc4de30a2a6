/*
 * Builds MiscBrowserActivity through Robolectric with a chosen intent and checks its title, its
 * loaded URL, the menu button's visibility and when onActivityResult finishes it. open runs the
 * full setup through resume, so the page load and view state are in place when the asserts run.
 */
package com.ss.android.article.base.feature.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.newmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The misc browser: it opens the page its intent names under the given title; a page opened from a
 * source has no menu button; a page opened from source 5 closes when the screen it started answers
 * "finish".
 */
@RunWith(RobolectricTestRunner.class)
public class MiscBrowserActivityTest {

    /**
     * A value of -1 leaves the from extra out altogether, which behaves differently from passing
     * any source value.
     */
    private static ActivityController<MiscBrowserActivity> open(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiscBrowserActivity.class);
        // Robolectric's WebView records the URL without loading it, so this address is only
        // compared, never fetched.
        intent.setData(Uri.parse("http://127.0.0.1:9/shop/"));
        intent.putExtra("title", "Shop");
        if (from != -1) {
            intent.putExtra("from", from);
        }
        return Robolectric.buildActivity(MiscBrowserActivity.class, intent).setup();
    }

    @Test
    public void itOpensThePageOfItsIntentUnderItsTitle() {
        MiscBrowserActivity screen = open(1).get();
        assertEquals("Shop", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        WebView page = screen.findViewById(R.id.browser_webview);
        assertEquals("http://127.0.0.1:9/shop/", shadowOf(page).getLastLoadedUrl());
        // A source, here 1, hides the right_text menu as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.right_text).getVisibility());
    }

    @Test
    public void withoutASourceTheMenuStaysAndOnlySource5ClosesOnTheFinishAnswer() {
        assertEquals(View.VISIBLE, open(-1).get().findViewById(R.id.right_text).getVisibility());

        Intent finish = new Intent().putExtra("result_key_finish", true);
        MiscBrowserActivity other = open(2).get();
        // Source 2 ignores the finish answer and stays open.
        other.onActivityResult(100, Activity.RESULT_OK, finish);
        assertFalse(other.isFinishing());

        MiscBrowserActivity fromPay = open(5).get();
        // For source 5 the request code must be 100 and the data must carry result_key_finish
        // true. Request 101 or a plain intent leaves the screen open.
        fromPay.onActivityResult(101, Activity.RESULT_OK, finish);
        assertFalse(fromPay.isFinishing());
        fromPay.onActivityResult(100, Activity.RESULT_OK, new Intent());
        assertFalse(fromPay.isFinishing());
        fromPay.onActivityResult(100, Activity.RESULT_OK, finish);
        assertTrue(fromPay.isFinishing());
    }
}
