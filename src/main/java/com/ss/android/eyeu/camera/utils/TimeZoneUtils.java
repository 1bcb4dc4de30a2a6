/*
 * Exposes a time zone offset; getTimeZoneOffset returns zero on every call.
 */
package com.ss.android.eyeu.camera.utils;

import java.util.regex.Pattern;

public final class TimeZoneUtils {
    static {
        Pattern.compile("GMT([-+]\\d{4})$");
    }

    public static int getTimeZoneOffset() {
        return 0;
    }
}
