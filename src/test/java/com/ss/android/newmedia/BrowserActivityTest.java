package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ss.android.newmedia.activity.browser.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser opens the page its intent names, with the intent's title and headers. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void opensThePageGivenByTheIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.setData(Uri.parse("http://127.0.0.1/help.html"));
        intent.putExtra("title", "Help");
        intent.putExtra("wap_headers", "{\"X-From\":\"app\"}");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        assertEquals("http://127.0.0.1/help.html", shadowOf(activity.mWebView).getLastLoadedUrl());
        assertEquals("app", shadowOf(activity.mWebView).getLastAdditionalHttpHeaders().get("X-From"));
        assertEquals("Help", activity.mTitleView.getText().toString());
    }
}
