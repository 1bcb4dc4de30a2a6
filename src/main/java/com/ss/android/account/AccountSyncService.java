/*
 * Hosts one sync adapter shared by all instances of this service: onCreate builds it once under a
 * lock, and onBind returns its binder.
 */
package com.ss.android.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AccountSyncService extends Service {

    private static final Object lock = new Object();
    private static AccountSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                // The application context keeps the static adapter from holding on to this
                // service.
                Context context = getApplicationContext();
                syncAdapter = new AccountSyncAdapter(context);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
