/*
 * Wraps an AppInfoProvider and builds a one-line description for CrashReporter. The provider is
 * read only when describe() runs, so values set after install still appear in the report.
 */
package com.ss.android.newmedia.plugin;

import android.content.Context;

import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.util.AppUtils;

/**
 * The process a crash is reported for: the app it belongs to (read when a crash happens, since the
 * app's versions are known only after its onCreate) and the process's name.
 */
public final class ProcessInfo {
    private final AppInfoProvider app;

    private ProcessInfo(AppInfoProvider app) {
        this.app = app;
    }

    public static ProcessInfo create(AppInfoProvider app) {
        return new ProcessInfo(app);
    }

    String describe() {
        Context context = app.getContext();
        // A null context prints process=null instead of failing while a crash is being handled.
        // The result looks like "process=P aid=A version=V channel=C".
        return "process=" + (context != null ? AppUtils.getCurProcessName(context) : null)
                + " aid=" + app.getAid() + " version=" + app.getVersion() + " channel=" + app.getChannel();
    }
}
