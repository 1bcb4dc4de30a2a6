/*
 * Receives the outcome of a login as a success flag and an error string.
 */
package com.ss.android.account.sso;

public interface LoginCallback {
    void onLoginResult(boolean succeed, String error);
}
