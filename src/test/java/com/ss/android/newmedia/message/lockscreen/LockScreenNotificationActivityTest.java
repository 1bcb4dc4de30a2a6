/*
 * Shows push intents through LockScreenNotificationActivity.launch, which starts the screen from
 * the application. show() takes the intent that launch started from the app's shadow and builds
 * the screen from it, so the launch's extras are what the screen reads. A shadow that makes
 * WallpaperManager.getInstance return null is installed for the whole class. The first test checks
 * the title and text, the click path, and that a push with no open_intent finishes at once. The
 * second test checks that the big image and the clock are laid out with height and shown whole.
 */
package com.ss.android.newmedia.message.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ss.android.newmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A push shown over the lock screen: its title and text show; a click opens the push's link and
 * closes the screen; a push without a link to open shows nothing; its big picture and the clock show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenNotificationActivityTest.NoWallpaper.class)
public class LockScreenNotificationActivityTest {
    /** Robolectric's own wallpaper service names a class of a later SDK than the host's: no wallpaper. */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // With no wallpaper manager the screen still builds, as both tests' setup shows.
            return null;
        }
    }

    private static LockScreenNotificationActivity show(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        LockScreenNotificationActivity.launch(app, push);
        // The shadow app records the launch instead of starting it, which gives back the intent
        // the screen would get.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LockScreenNotificationActivity.class, started).setup().get();
    }

    @Test
    public void thePushShowsAndItsClickOpensItsLink() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://detail?groupid=7"));
        LockScreenNotificationActivity screen = show(new Intent().putExtra("title", "Rain tonight")
                .putExtra("text", "Take an umbrella").putExtra("notification_id", 3)
                .putExtra("open_intent", open.toUri(0)));
        assertEquals("Rain tonight", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Take an umbrella", ((TextView) screen.findViewById(R.id.text)).getText().toString());

        screen.findViewById(R.id.content).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(open.getData(), opened.getData());
        // A click both opens the link and finishes the screen.
        assertTrue(screen.isFinishing());

        // Without open_intent the screen finishes during setup.
        assertTrue(show(new Intent().putExtra("title", "No link").putExtra("text", "x")).isFinishing());
    }

    @Test
    public void theBigPictureAndTheClockShowWhole() {
        LockScreenNotificationActivity screen = show(new Intent().putExtra("title", "Rain tonight")
                .putExtra("text", "Take an umbrella").putExtra("big_image_url", "http://127.0.0.1:1/b.png")
                .putExtra("open_intent", "sslocal://detail?groupid=7"));
        for (int id : new int[] {R.id.big_image, R.id.tv_time}) {
            View view = screen.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false for a view that is wholly hidden; a visible rect as
            // tall as the view means no part of it is clipped.
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(shown));
            assertEquals(view.getHeight(), shown.height());
        }
    }
}
