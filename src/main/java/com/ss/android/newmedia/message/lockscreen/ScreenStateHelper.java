/*
 * Answers two questions for the lock-screen feature: whether the display is off or dozing, and
 * whether the lock-screen notification setting is on. The helper is a lazily built singleton that
 * keeps only the application context, so passing an activity does not keep that activity alive.
 */
package com.ss.android.newmedia.message.lockscreen;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.ss.android.common.app.BaseApplication;

public class ScreenStateHelper {
    private static volatile ScreenStateHelper instance;
    public Context appContext;

    private ScreenStateHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field. Only the context from the first call is used;
     * later contexts are ignored.
     */
    public static ScreenStateHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(ScreenStateHelper.class) {
                if (instance == null) {
                    instance = new ScreenStateHelper(context);
                }
            }
        }

        return instance;
    }

    public final boolean isScreenOff() {
        boolean screenOff = false;

        try {
            // Before API 20 only PowerManager's screen-on flag is available. From API 20 the first
            // display's state is read, and doze states also count as off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                return !((PowerManager)this.appContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            }
            Display[] displays = ((DisplayManager)this.appContext.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
            if (displays != null && displays.length > 0) {
                int displayState = displays[0].getState();
                if (Display.STATE_OFF == displayState || Display.STATE_DOZE == displayState || Display.STATE_DOZE_SUSPEND == displayState) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Reached when no display reports an off or doze state, or when a lookup threw; both cases
        // report the screen as on.
        return screenOff;
    }

    public static boolean isLockScreenNotificationEnabled() {
        // The setting is on only when the stored int is exactly 1; a missing key reads as 0 and
        // means off.
        return BaseApplication.getInstance().getSharedPreferences("app_setting", 0).getInt("tt_lockscreen_notification_enabled", 0) == 1;
    }
}
