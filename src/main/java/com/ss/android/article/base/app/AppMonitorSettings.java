/*
 * Answers MonitorConfig queries by reading each value live from the AppData returned by
 * getInstance3 on every call, with nothing cached. The wap monitor seconds come from its app
 * settings, and the app-log and top-share flags come from its AB settings.
 */
package com.ss.android.article.base.app;

import com.ss.android.newmedia.settings.MonitorConfig;

public final class AppMonitorSettings implements MonitorConfig {
    @Override
    public final int getWapMonitorSeconds() {
        return AppData.getInstance3().getAppSettings().getWapMonitorSeconds();
    }

    @Override
    public final boolean isAppLogOld() {
        return AppData.getInstance3().getAbSettings().isAppLogOld();
    }

    @Override
    public final boolean isAppLogNew() {
        return AppData.getInstance3().getAbSettings().isAppLogNew();
    }

    @Override
    public final boolean isApplogStaging() {
        return AppData.getInstance3().getAbSettings().isApplogStaging();
    }

    @Override
    public final boolean isTopShare() {
        return AppData.getInstance3().getAbSettings().isTopShare();
    }
}
