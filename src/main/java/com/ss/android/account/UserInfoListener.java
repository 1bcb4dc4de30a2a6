package com.ss.android.account;

/**
 * A listener that AccountManager2 notifies when the user's info has been loaded (or failed to load)
 * and when the account editor has changed a field of it.
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface UserInfoListener {
}
