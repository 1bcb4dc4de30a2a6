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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theCameraPageOpensTheFrontCameraAndShowsItsControls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        CameraFragment page = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("CAMERA_FRAGMENT");
        assertNotNull(page);
        assertNotNull(page.cameraController.cameraManager.camera);
        assertTrue(page.cameraController.cameraManager.isFrontCamera());
        for (int id : new int[]{R.id.customProgressButton, R.id.filter_icon, R.id.sticker_icon, R.id.face_icon,
                R.id.iv_reverse, R.id.camera_bottom_sheet_view}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // the front camera has no flash
        assertEquals(View.GONE, activity.findViewById(R.id.ll_flash).getVisibility());

        activity.findViewById(R.id.iv_reverse).performClick();
        idle();
        assertTrue(!page.cameraController.cameraManager.isFrontCamera());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_flash).getVisibility());
    }
}
