/*
 * Background thread that reads the crash-reporting switches from the shared AppData and starts
 * crash logging to match. A switch value of 1 or 2 turns its flag on. The crash log manager starts
 * with both flags when either one is set. AppData.initCrashLogging then runs even when both flags
 * are off. Any throwable is logged instead of propagated.
 */
package com.ss.android.article.base.app;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.ss.android.crash.log.AnrMonitor;
import com.ss.android.crash.log.CrashLogManager;

final class AppDataCrashTask extends NamedThread {
    private AppData appData;

    AppDataCrashTask(AppData appData, String name) {
        super(name);
        this.appData = appData;
    }

    @Override
    public final void run() {
        try {
            boolean anrSwitched = false;
            boolean nativeSwitched = false;
            // Example: anrMonitorSwitch 2 and nativeCrashSwitch 0 give anrSwitched true and
            // nativeSwitched false, so the manager starts but AnrMonitor.init is skipped, since
            // that call needs the value 1.
            if ((appData.anrMonitorSwitch == 1 || appData.anrMonitorSwitch == 2)
                && (appData.nativeCrashSwitch == 2 || appData.nativeCrashSwitch == 1)) {
                anrSwitched = true;
                nativeSwitched = true;
            } else {
                if (appData.anrMonitorSwitch == 1 || appData.anrMonitorSwitch == 2) {
                    anrSwitched = true;
                }

                if (appData.nativeCrashSwitch == 2 || appData.nativeCrashSwitch == 1) {
                    nativeSwitched = true;
                }
            }

            if (nativeSwitched || anrSwitched) {
                if (appData.anrMonitorSwitch == 1) {
                    AnrMonitor.init();
                }

                CrashLogManager.getInstance(appData.context.getApplicationContext())
                        .start(new CrashLogManager.Config(), nativeSwitched, anrSwitched);
            }

            appData.initCrashLogging();
        } catch (Throwable throwable) {
            Logger.error("AppData", "", throwable);
        }

    }
}
