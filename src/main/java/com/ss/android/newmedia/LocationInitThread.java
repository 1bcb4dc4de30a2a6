/*
 * Thread that initializes LocationHelper with the application context off the starting thread;
 * asyncInit uses it when the location switch is not 0.
 */
package com.ss.android.newmedia;

import com.ss.android.common.location.LocationHelper;

final class LocationInitThread extends Thread {
    private NewMediaApplication app;

    LocationInitThread(NewMediaApplication app) {
        this.app = app;
    }

    @Override
    public final void run() {
        super.run();
        LocationHelper.init(app.getApplicationContext());
    }
}
