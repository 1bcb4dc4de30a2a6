/*
 * Declares the login service: setConfig and getConfig hold the host's account config,
 * getLoginIntent builds an intent for a named platform, and the startLogin overloads open login
 * from a Context or an Activity, with or without a Bundle.
 */
package com.ss.android.account.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.account.v2.config.AccountConfig;

/**
 * The login entry the app registers with ServiceProvider (AccountNavigator): opens the login
 * screens and holds the host's account config.
 */
public interface AccountLoginService {
    void setConfig(AccountConfig accountConfig);

    AccountConfig getConfig();

    Intent getLoginIntent(Context context, String platform);

    void startLogin(Context context);

    void startLogin(Context context, Bundle bundle);

    void startLogin(Activity activity);

    void startLogin(Activity activity, Bundle bundle);
}
