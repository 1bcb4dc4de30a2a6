package com.ss.android.bling.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import bolts.AppLinkNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    @Test
    public void takingAPhotoStartsTheCameraIntoTheFileOnceTheCameraMayBeUsed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri output = Uri.fromFile(new File(activity.getCacheDir(), "capture.jpg"));

        // not allowed yet: the permission is asked for, no camera starts
        AppLinkNavigation.a(activity, output);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppLinkNavigation.a(activity, output);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(output, started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(513, started.requestCode);
    }
}
