package com.ss.android.bling.beans;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.base.feature.FeedTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateTrackerTest {

    /** The app's first screen is created and started at once: the tracker still activates the app (code 1). */
    @Test
    public void theFirstScreenOfALaunchActivatesTheApp() throws Exception {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        // the activation the Application's start asks for is done first
        assertTrue(FeedTestServer.await(() -> settings.contains("activated_device_id")));
        settings.edit().remove("activated_device_id").commit();

        Robolectric.buildActivity(Activity.class).create().start().resume();

        assertTrue(FeedTestServer.await(() -> settings.contains("activated_device_id")));
        assertNotNull(settings.getString("activated_device_id", null));
    }
}
