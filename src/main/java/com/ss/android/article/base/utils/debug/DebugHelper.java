/*
 * Returns true only when NewMediaApplication's environment equals "local_test"; any exception
 * while reading it yields false.
 */
package com.ss.android.article.base.utils.debug;

import com.ss.android.newmedia.NewMediaApplication;

public final class DebugHelper {
    private static volatile boolean enabled = false;

    public static boolean isLocalTest() {
        try {
            if("local_test".equals(NewMediaApplication.getInstance().getEnvironment()))
                return true;
        } catch (Exception e) {}
        return false;
    }
}
