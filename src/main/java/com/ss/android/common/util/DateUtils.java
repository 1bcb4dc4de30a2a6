/*
 * Builds a SimpleDateFormat once when the class loads and offers a reset method whose body is
 * empty.
 */
package com.ss.android.common.util;

import java.text.SimpleDateFormat;

public final class DateUtils {

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static synchronized void reset() {
    }
}
