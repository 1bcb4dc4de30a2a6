/*
 * Drives the start path through real activity builds: the first splash, the intent it restarts
 * with, the splash's delayed move to MainActivity, and then the main page with the test server
 * answering its feed. Each step reads, in order, FeedTestServer's static responders and queries
 * maps and the shadow application's queue of started activities.
 */
package com.ss.android.article.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.feed.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The program's start: the launcher's splash, its permissions granted, relaunches itself in a task of
 * its own and leads to the feed's main page, which stays on its first category (the whole feed, asked
 * from the feed API on 127.0.0.1, its article shown and the page settled), asks for no other page's
 * feed nor a permission; a click on its tab refreshes it, another page selected shows the refresh
 * button, and the mine button opens the mine page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The server is shared by the class and stopped once after its tests.
     */
    @AfterClass
    public static void stopServer() {
        FeedTestServer.stop();
    }

    @Test
    public void theSplashLeadsToTheFeed() throws Exception {
        FeedTestServer.start();
        // The item is serialised and then quoted, so "content" holds a JSON string rather than an
        // object.
        String feed = "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"content\":"
                + JSONObject.quote(new JSONObject().put("cell_type", 0).put("group_id", 501L).put("item_id", 501L)
                .put("title", "Comets pass").put("behot_time", 9000L).put("cursor", 9000L).toString()) + "}]}";
        // The responder ignores the query, so every feed request gets this same answer.
        FeedTestServer.responders.put("/api/news/feed/v46/", query -> feed);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash so that it starts no permission screen, which the null check
        // after the feed relies on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(Robolectric.buildActivity(SplashActivity.class, launch).setup().get().isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);

        Robolectric.buildActivity(SplashActivity.class, again).setup();
        // One second of looper time lets the second splash post its start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity page = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // the feed's answer is read on another thread: wait until its article shows
        assertTrue(FeedTestServer.await(() -> FeedTestServer.texts(page.getWindow().getDecorView()).contains("Comets pass")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> shown = FeedTestServer.texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Recommended") && shown.contains("Comets pass")
                && shown.contains("Camera") && shown.contains("Mine"));
        assertEquals(0, page.viewPager.getCurrentItem());
        // the whole feed (no category) was the only one asked; no page asked for a permission
        Uri asked = FeedTestServer.queries.get("/api/news/feed/v46/");
        // A missing category parameter marks the whole feed.
        assertNull(asked.toString(), asked.getQueryParameter("category"));
        // Null means nothing was started after MainActivity was read above.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a click on the shown category's tab, once the page's own refresh is done, refreshes it: its feed is asked again
        assertTrue(FeedTestServer.await(() -> page.findViewById(R.id.main_refresh).isEnabled()));
        // Cleared so the next check sees only a request made after the click; the click goes to
        // the first child of the strip's first child, the tab at index 0.
        FeedTestServer.queries.clear();
        ((ViewGroup) page.categoryStrip.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FeedTestServer.await(() -> FeedTestServer.queries.containsKey("/api/news/feed/v46/")));

        // another category's page, once selected, shows the refresh button it supports
        page.viewPager.setCurrentItem(1, false);
        // With smooth scrolling off the page changed at once, so the button's visibility is read
        // without idling the looper.
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_refresh).getVisibility());

        page.findViewById(R.id.main_mine).performClick();
        // Only the started intent is checked; the mine page is not built.
        assertEquals("com.ss.android.mine.MineActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
