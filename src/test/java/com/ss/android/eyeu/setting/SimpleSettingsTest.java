/*
 * Drives the camera screen's settings entry through Robolectric. A front camera and the camera
 * permission are faked so MainActivity can start. A click on its settings row must start
 * SimpleSettingsActivity, whose share, feedback and about rows must each start their own activity,
 * and whose toolbar button must finish it. A second test answers the settings request only when it
 * carries app=1, and reads the parsed result back out of the shared SettingsAppData instance by
 * reflection.
 */
package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.appdata.MediaAppData;
import com.ss.android.eyeu.common.appdata.SettingsAppData;
import com.ss.android.eyeu.common.settings.SettingsFetcher;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SimpleSettingsTest {
    /**
     * JUnit applies this rule around every test method, and the responder and await calls in both
     * tests depend on it being in place.
     */
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    /**
     * Moves the main looper's clock forward one second and runs whatever falls due, so work posted
     * or delayed by a click or an activity start has run before the next step reads its effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theCameraPagesSettingsOpenShareFeedbackAndAbout() {
        // Camera 0 is registered as front-facing and CAMERA is granted before MainActivity is
        // built, so its setup has a camera and a granted permission to work with.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity camera = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        camera.findViewById(R.id.ll_setting).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each later call
        // sees only the activity started by the click just before it.
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(SimpleSettingsActivity.class.getName(), started.getComponent().getClassName());

        // The settings screen is built from the very intent the click produced, so any extras it
        // carried reach the new activity.
        SimpleSettingsActivity settings = Robolectric.buildActivity(SimpleSettingsActivity.class, started).setup().get();
        assertEquals(settings.getString(R.string.settings), ((TextView) settings.findViewById(R.id.bar_title)).getText().toString());

        settings.findViewById(R.id.setting_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(settings.getString(R.string.sms_share), share.getStringExtra(Intent.EXTRA_TEXT));
        // Idling between clicks lets anything the previous click posted run before the next row is
        // clicked.
        idle();
        settings.findViewById(R.id.setting_help_feedback).performClick();
        assertEquals(SettingHelpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        idle();
        settings.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The navigation button is found by type rather than by id: every ImageButton child of the
        // toolbar is clicked, and the screen must then be finishing.
        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.toolbar_back);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aCameraScreenInFrontAsksTheCameraSettingsAndKeepsTheAnswer() throws Exception {
        // Only requests whose app query parameter is 1 get the JSON; any other request gets null.
        // The payload check below therefore passes only if the settings request carries that
        // parameter.
        FeedTestServer.responders.put("/service/settings/v2/", q -> "1".equals(q.getQueryParameter("app"))
                ? "{\"message\":\"success\",\"data\":{\"app\":{\"share_content\":\"hi\"}}}" : null);
        // The field is declared on MediaAppData but read from SettingsAppData.getInstance(), so
        // that instance must be a MediaAppData or Field.get throws IllegalArgumentException.
        // setAccessible must come before the get, because the field is not public.
        Field payload = MediaAppData.class.getDeclaredField("settingsPayload");
        payload.setAccessible(true);
        // The activity is only started, with no click, so the settings request that fills the
        // payload must follow from the start itself.
        Robolectric.buildActivity(SimpleSettingsActivity.class).setup();
        // The wait ends once the field is non-null. The IllegalAccessException is rethrown
        // unchecked because the lambda cannot throw checked exceptions.
        assertTrue(FeedTestServer.await(() -> {
            try {
                return payload.get(SettingsAppData.getInstance()) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        // The responder's share_content value "hi" must come back from the payload's app object,
        // which shows the answer was parsed and stored.
        assertEquals("hi", ((SettingsFetcher.SettingsPayload) payload.get(SettingsAppData.getInstance())).app.getString("share_content"));
    }
}
