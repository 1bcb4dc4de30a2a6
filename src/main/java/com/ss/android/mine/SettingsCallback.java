/*
 * Supplies MinePageFragment as the page's fragment class, and on any bind-mobile change calls
 * BaseSettingActivity.refreshBindMobile() without passing the flag.
 */
package com.ss.android.mine;

import com.ss.android.article.common.module.MinePageProvider;

public class SettingsCallback implements MinePageProvider {
    @Override
    public Class<?> getFragmentClass() {
        return MinePageFragment.class;
    }

    @Override
    public void onBindMobileChanged(boolean bindMobile) {
        BaseSettingActivity.refreshBindMobile();
    }
}
