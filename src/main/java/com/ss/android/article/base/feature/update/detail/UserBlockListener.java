package com.ss.android.article.base.feature.update.detail;

/**
 * A listener that UpdateManager notifies when a page reports that a user was blocked or unblocked
 * (the js bridge's block_action, with the user's id).
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface UserBlockListener {
}
