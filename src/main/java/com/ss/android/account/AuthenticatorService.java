/*
 * Exposes a StubAccountAuthenticator to the system account framework; it is created in onCreate,
 * which runs before onBind returns its binder.
 */
package com.ss.android.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private StubAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new StubAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

}
