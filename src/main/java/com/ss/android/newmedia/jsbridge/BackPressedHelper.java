/*
 * Turns the back key into a two-press exit: onBackPressed arms a pending exit and shows a hint
 * toast, and a second press soon enough calls exit(), which runs the releaseOnExit hook and then
 * finishes the activity. lastBackTime and exitPending are the only state the calls share, and
 * exit() clears both so a later press starts over.
 */
package com.ss.android.newmedia.jsbridge;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Toast;

import com.ss.android.newmedia.R;

/**
 * Leaving a screen with two back presses: the first one only asks for a second, which must come
 * within two seconds; then the screen releases what it holds and finishes.
 */
public class BackPressedHelper {
    private static final long EXIT_INTERVAL = 2000L;

    protected final Activity activity;
    protected final NotificationManager notificationManager;
    protected long lastBackTime;
    protected boolean exitPending;

    public BackPressedHelper(Activity activity) {
        this.activity = activity;
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * What a screen frees when it exits; subclasses add their own.
     */
    protected void releaseOnExit() {
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Both tests are needed, since exitPending alone would let a press long after the hint
        // exit. For example, presses at 0 ms and 2500 ms give 2500 > 2000, so the second press
        // only re-arms and shows the hint again. The bound is inclusive, so a gap of exactly 2000
        // ms still exits.
        if (exitPending && now - lastBackTime <= EXIT_INTERVAL) {
            exit();
            return;
        }
        exitPending = true;
        lastBackTime = now;
        Toast.makeText(activity, R.string.back_pressed_exit_hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * The second press: the screen releases what it holds and finishes; a subclass may leave its own way.
     */
    protected void exit() {
        // releaseOnExit runs first, so an override sees the activity before finish() is asked for.
        releaseOnExit();
        activity.finish();
        // Clearing both makes any next press begin a fresh two-press cycle instead of exiting at
        // once.
        lastBackTime = 0L;
        exitPending = false;
    }
}
