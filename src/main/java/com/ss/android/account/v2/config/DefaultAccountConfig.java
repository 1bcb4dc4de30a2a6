/*
 * Fallback config that AccountNavigator creates when none is set. It returns null for session,
 * user name, accounts and every keyed value, enables auto-login and disables debug.
 */
package com.ss.android.account.v2.config;

import org.json.JSONArray;

public final class DefaultAccountConfig implements AccountConfig {
    @Override
    public final String getSessionId() {
        return null;
    }

    @Override
    public final String getUserName() {
        return null;
    }

    @Override
    public final String getValue(String str) {
        return null;
    }

    @Override
    public final boolean isAutoLogin() {
        return true;
    }

    @Override
    public final boolean isDebug() {
        return false;
    }

    @Override
    public final JSONArray getAccounts() {
        return null;
    }
}
