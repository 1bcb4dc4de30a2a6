/*
 * Checks under Robolectric how the camera page opens, switches between cameras, and restores its
 * touch-shot and preview-size choices. Each test starts with shadow cameras for a back camera at
 * index 0 with orientation 90 and a front camera at index 1 with orientation 270, plus the camera
 * permission. The first test expects the front camera to open first and the flash row to appear
 * only for the back camera. The second test tears down one activity and opens another, to see that
 * both choices came back.
 */
package com.ss.android.eyeu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {

    @Before
    public void phoneWithTwoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void idle() {
        // One second of looper time per call lets camera and view changes posted to the main
        // thread run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theCameraPageOpensTheFrontCameraAndShowsItsControls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper work queued during setup before the fragment and its camera are
        // inspected.
        idle();
        CameraFragment page = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("CAMERA_FRAGMENT");
        assertNotNull(page);
        // A non-null camera on the controller's manager means a device was opened.
        assertNotNull(page.cameraController.cameraManager.camera);
        assertTrue(page.cameraController.cameraManager.isFrontCamera());
        for (int id : new int[]{R.id.customProgressButton, R.id.filter_icon, R.id.sticker_icon, R.id.face_icon,
                R.id.iv_reverse, R.id.camera_bottom_sheet_view}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // the front camera has no flash
        assertEquals(View.GONE, activity.findViewById(R.id.ll_flash).getVisibility());

        // The reverse button swaps cameras; after idling, the back camera is active, and because
        // it has a flash the ll_flash row becomes visible.
        activity.findViewById(R.id.iv_reverse).performClick();
        idle();
        assertTrue(!page.cameraController.cameraManager.isFrontCamera());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_flash).getVisibility());
    }

    @Test
    public void thePagesTouchShotAndPreviewSizeAreKeptForItsNextOpening() {
        org.robolectric.android.controller.ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        CameraFragment page = (CameraFragment) first.get().getSupportFragmentManager().findFragmentByTag("CAMERA_FRAGMENT");
        first.get().findViewById(R.id.ll_touch).performClick();
        // One tap sets touch shot on, shown by an alpha of exactly 1.0 (the tolerance is zero).
        assertEquals(1.0f, first.get().findViewById(R.id.ll_touch).getAlpha(), 0f);
        // full screen, then 3:4
        first.get().findViewById(R.id.iv_change_preview_size).performClick();
        // previewSizeMode starts at 0 for full screen, and one tap moves it to 1, the 3:4 mode.
        assertEquals(1, page.previewSizeMode);
        // Runs the first activity's pause, stop and destroy, so whatever it stores happens before
        // the second activity starts.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        CameraFragment again = (CameraFragment) second.getSupportFragmentManager().findFragmentByTag("CAMERA_FRAGMENT");
        assertEquals(1, again.previewSizeMode);
        // Touch shot is read from the app's preferences under camera_touch_shot; the default of
        // false makes the check fail if nothing was stored.
        assertTrue(com.ss.android.eyeu.common.main.AppPrefs.getInstance().getPrefs().getBoolean("camera_touch_shot", false));
        // 3:4: the bottom shelter rises until the picture between them is 3:4
        float bottom = second.findViewById(R.id.iv_bottom_shelter).getTranslationY();
        // A negative translation moves the bottom shelter up, while the top shelter stays at 0.
        assertTrue(bottom < 0);
        assertEquals(0f, second.findViewById(R.id.iv_top_shelter).getTranslationY(), 0f);
    }
}
