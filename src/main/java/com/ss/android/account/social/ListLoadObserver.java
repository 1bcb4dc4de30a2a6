package com.ss.android.account.social;

/**
 * An observer that a BaseListLoader notifies when a load of its list has ended (done or failed).
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface ListLoadObserver {
}
