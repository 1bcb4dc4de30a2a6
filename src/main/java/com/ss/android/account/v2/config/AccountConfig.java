/*
 * Settings read by the account screens, such as the auto-login and debug flags.
 */
package com.ss.android.account.v2.config;

import org.json.JSONArray;

public interface AccountConfig {
    JSONArray getAccounts();

    String getSessionId();

    String getUserName();

    String getValue(String str);

    boolean isAutoLogin();

    boolean isDebug();
}
