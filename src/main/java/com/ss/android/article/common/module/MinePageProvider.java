/*
 * The contract a mine module fulfils: it supplies its page's fragment class and is told when the
 * account's mobile binding changes.
 */
package com.ss.android.article.common.module;

/**
 * The mine part as the app sees it: the fragment class of the mine page, and the listener of the
 * account's mobile binding.
 */
public interface MinePageProvider {
    Class<?> getFragmentClass();

    void onBindMobileChanged(boolean bindMobile);
}
