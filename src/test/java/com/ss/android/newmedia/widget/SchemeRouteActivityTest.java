/*
 * Calls SchemeRouteActivity.openUrl from a plain Robolectric activity and reads back what it
 * started through the activity's shadow. Before each test the app data from JsBridgeTest is
 * registered with ServiceProvider as the ItemProvider. Both an app-scheme webview link and a plain
 * http link must start BrowserActivity. A scheme nothing handles must return false and start
 * nothing.
 */
package com.ss.android.newmedia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.ItemProvider;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.jsbridge.JsBridgeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The links the pages and the feed hand over open the screen their scheme and host name. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouteActivityTest {
    private Activity activity;

    @Before
    public void setUp() {
        AbstractAppData appData = JsBridgeTest.appData();
        // The lambda returns the same object on every call, so every ItemProvider lookup during
        // routing gets this one app data.
        ServiceProvider.register(ItemProvider.class, () -> appData);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void anAppSchemeWebviewLinkOpensTheBrowserOnItsPage() {
        assertTrue(SchemeRouteActivity.openUrl(activity,
                "sslocal://webview?url=http%3A%2F%2F127.0.0.1%2Fhelp.html%3Fa%3D1&title=Help&hide_bar=1", null));
        // getNextStartedActivity takes the intent off the shadow's queue, so the later call reads
        // only the intent from the second openUrl.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/help.html?a=1", started.getDataString());
        assertEquals("Help", started.getStringExtra("title"));
        assertTrue(started.getBooleanExtra("key_hide_bar", false));

        assertTrue(SchemeRouteActivity.openUrl(activity, "http://127.0.0.1/news.html", null));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news.html", started.getDataString());
    }

    @Test
    public void aLinkNothingTakesOpensNothing() {
        // Both the false return and the empty queue are checked, so the link can neither claim
        // success nor start something quietly.
        assertFalse(SchemeRouteActivity.openUrl(activity, "nosuchapp://page", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
