/*
 * Pages through the activity's fragments array. The page count is the array's length, and each
 * page's fragment is read from the array by position, so the array must be filled before this
 * adapter is set on the pager.
 */
package com.ss.android.article.base.feature.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ss.android.common.app.BaseFragmentPagerAdapter;

final class MessageTabActvity$2 extends BaseFragmentPagerAdapter {
    private MessageTabActvity activity;

    MessageTabActvity$2(MessageTabActvity a, FragmentManager fm) {
        super(fm);
        this.activity = a;
    }

    @Override
    public final Fragment createItem(int position) {
        return this.activity.fragments[position];
    }

    @Override
    public final int getCount() {
        return this.activity.fragments.length;
    }
}
