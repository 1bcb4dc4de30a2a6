/*
 * Logging callback for a Triple whose first element is an Activity: it writes the activity's local
 * class name, the second element and the current time in milliseconds.
 */
package com.ss.android.bling;

import android.app.Activity;

import com.ss.android.bling.utils.DebugLog;

import rx.functions.Action1;

import solid.util.Triple;

public final class LogAction implements Action1 {
    private static final LogAction INSTANCE = new LogAction();

    @Override
    public final void call(Object o) {
        Triple pair = (Triple) o;
        DebugLog.logError(((Activity) pair.first).getLocalClassName() + " " + pair.second + " " + System.currentTimeMillis());
    }

    private LogAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }
}
