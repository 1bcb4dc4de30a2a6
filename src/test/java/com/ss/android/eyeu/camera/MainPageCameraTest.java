/*
 * Walks the main page from the feed to the camera and back in one Robolectric test, against the
 * local feed server that the rule brings up. Three signs move together: the feedOpened flag, the
 * feed container's vertical translation, and whether the camera manager holds a device. The flag
 * is false with a negative translation and no device, and true with a translation of 0 and an open
 * device. The settings row, visible only while the camera is up, starts the settings activity and
 * then hides.
 */
package com.ss.android.eyeu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.lite.activity.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.setting.SimpleSettingsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The main page's camera: the feed starts over the closed camera; its Camera tab slides the feed away
 * and starts the camera, whose "more" pop offers the settings menu; the camera's feed button brings
 * the feed back over it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageCameraTest {
    /**
     * A public JUnit rule field, so JUnit applies FeedTestServer.Up around each test.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private static void idle() {
        // Two seconds of looper time per call let the feed slide and camera start or stop complete
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theCameraTabOpensTheCameraWhoseSettingsOpenTheMenuAndItsFeedButtonTheFeed() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An empty data list with has_more false gives the feed nothing to show and nothing more
        // to fetch.
        FeedTestServer.answers.put("/api/news/feed/v46/", "{\"message\":\"success\",\"has_more\":false,\"data\":[]}");
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        CameraFragment camera = page.cameraFragment;
        View feed = page.scrollLayout.getPullRefreshContainer();
        assertFalse(page.feedOpened);
        assertTrue(feed.getTranslationY() < 0);
        assertNull(camera.cameraController.cameraManager.camera);

        // The tab belongs to the feed module's resources, hence com.ss.android.feed.R rather than
        // the camera's R.
        View tab = page.findViewById(com.ss.android.feed.R.id.main_filter);
        assertTrue(tab.isShown());
        tab.performClick();
        idle();
        assertTrue(page.feedOpened);
        assertEquals(0f, feed.getTranslationY(), 0f);
        assertEquals(View.GONE, page.floatBottomBar.getVisibility());
        assertNotNull(camera.cameraController.cameraManager.camera);
        assertEquals(View.VISIBLE, page.findViewById(R.id.gl_surface).getVisibility());

        View settings = page.findViewById(R.id.ll_setting);
        assertTrue(settings.isShown());
        settings.performClick();
        assertEquals(SimpleSettingsActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Once tapped, the settings row is no longer shown.
        assertFalse(settings.isShown());

        page.findViewById(R.id.feed_icon).performClick();
        idle();
        assertFalse(page.feedOpened);
        assertTrue(feed.getTranslationY() < 0);
        assertTrue(tab.isShown());
        // Going back to the feed releases the camera, so the manager's device is null again.
        assertNull(camera.cameraController.cameraManager.camera);
    }
}
