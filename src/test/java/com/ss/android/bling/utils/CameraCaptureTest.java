package com.ss.android.bling.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.schema.Actions.OpenCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    @Test
    public void takingAPhotoStartsTheCameraIntoTheFileOnceTheCameraMayBeUsed() throws Exception {
        // the camera home's take-photo button
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // not allowed yet: the permission is asked for, no camera starts
        home.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith(".jpg"));
        assertEquals(513, started.requestCode);

        // the photo taken: the home puts that file into the gallery, to open it
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(FeedTestServer.await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath())));
    }

    @Test
    public void theCamerasResultAfterTheScreenIsRecreatedIsForTheFileTheCameraWasGiven() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<OpenCameraActivity> controller = Robolectric.buildActivity(OpenCameraActivity.class).setup();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // turned while the camera is in front: no second camera, and its result opens that file
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(FeedTestServer.await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath())));
    }
}
