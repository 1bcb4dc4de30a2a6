/*
 * Switches status bar icons between dark and light through window fields reached by reflection. It
 * tries the extra dark-mode flag of MiuiWindowManager$LayoutParams first, then the
 * MEIZU_FLAG_DARK_STATUS_BAR_ICON bit in the meizuFlags field of WindowManager.LayoutParams. Both
 * lookups are repeated on every call, and any reflective failure is printed and ignored, so on
 * systems with neither field apply does nothing.
 */
package com.ss.android.common.util;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status bar text on systems that have their own switch for it besides the platform flag
 * (MIUI's extra window flag, Flyme's window attribute), found by reflection.
 */
public final class LightStatusBarCompat {

    private LightStatusBarCompat() {
    }

    private static Class<?> miuiLayoutParams() {
        try {
            return Class.forName("android.view.MiuiWindowManager$LayoutParams");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field flymeFlag() {
        try {
            return WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        } catch (Throwable t) {
            return null;
        }
    }

    public static boolean isSupported() {
        return miuiLayoutParams() != null || flymeFlag() != null;
    }

    public static void apply(boolean darkText, Window window) {
        if (window == null) {
            return;
        }
        try {
            Class<?> miui = miuiLayoutParams();
            if (miui != null) {
                int flag = miui.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask; the mask is always the dark-mode flag,
                // so only that bit is set or cleared.
                setExtraFlags.invoke(window, darkText ? flag : 0, flag);
                return;
            }
            Field darkFlag = flymeFlag();
            if (darkFlag != null) {
                darkFlag.setAccessible(true);
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                meizuFlags.setAccessible(true);
                WindowManager.LayoutParams lp = window.getAttributes();
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Read-modify-write of the meizuFlags int: flags 0b0100 with bit 0b0001 become
                // 0b0101 for dark text and stay 0b0100 when cleared; setAttributes then applies
                // the changed params to the window.
                meizuFlags.setInt(lp, darkText ? value | bit : value & ~bit);
                window.setAttributes(lp);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
