/*
 * Runnable that reports device information through NewMediaApplication when run.
 */
package com.ss.android.article.base.app;

import com.ss.android.newmedia.NewMediaApplication;

public final class DelayedInitTask implements Runnable {
    @Override
    public final void run() {
        NewMediaApplication.reportDeviceInfo();
    }
}
