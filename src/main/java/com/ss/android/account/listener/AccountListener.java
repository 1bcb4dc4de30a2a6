/*
 * A single-method callback, so a lambda can implement it; both values arrive together on every
 * refresh.
 */
package com.ss.android.account.listener;

/**
 * Told by AccountManager2 each time the login state is refreshed: whether the user is logged in,
 * and the state code (0, a platform code, or the string id of a failure).
 */
public interface AccountListener {
    void onAccountRefresh(boolean success, int code);
}
