/*
 * When this activity is the task root, finishing starts the app's launch intent with quick_launch
 * set to false, so leaving search opens the app instead of ending the task.
 */
package com.ss.android.article.base.feature.search;

import android.content.Intent;

import com.ss.android.common.util.AppUtils;

public class SearchActivityAlias extends SearchActivity {
    @Override
    public void finish() {
        if (isTaskRoot()) {
            Intent intent = AppUtils.getLaunchIntentForPackage(this, getPackageName());
            super.finish();
            intent.putExtra("quick_launch", false);
            startActivity(intent);
            return;
        }
        super.finish();
    }
}
